package com.dralevia.ui;

/**
 * Kinds of pages shown in the browser panes. Pages ask OpenEditorFunction to open an editor by the
 * constant's position (for example openEditor(7, id) opens a recipe), so the order is fixed.
 */
public enum PageType {
	/**
	 * Positions count from 0: HOME is 0 and RECIPE 7. Add new constants only at the end.
	 */
	HOME,
	NEWSLETTER,
	SUPPORT,
	WHATSNEW,
	COOKBOOKS,
	COOKBOOK,
	CHAPTER,
	RECIPE,
	CATEGORIES,
	CATEGORY,
	MENUS,
	MENU,
	SEARCH,
	DOSEARCH,
	BRAND,
	FOOD,
	SMART_FOLDER,
	SHOPPING,
	URL,
	SNIPIT
}
