/*
 * Maps each template file to the page model filler that fills it, building all 22 entries once in
 * the constructor. Lookups are plain HashMap gets, so a template not listed here yields null.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;
import com.taldelin.dralevia.ui.webux.ChapterPage;
import com.taldelin.dralevia.ui.webux.CookBookListPage;
import com.taldelin.dralevia.ui.webux.CookBookPage;
import com.taldelin.dralevia.ui.webux.SubmitToGpdbPage;
import com.taldelin.dralevia.ui.webux.GpdbShopListPage;
import com.taldelin.dralevia.ui.webux.SearchResultsPage;
import com.taldelin.dralevia.ui.webux.MenuPage;
import com.taldelin.dralevia.ui.webux.MenuListPage;
import com.taldelin.dralevia.ui.webux.MygoferShopListPage;
import com.taldelin.dralevia.ui.webux.NutritionPage;
import com.taldelin.dralevia.ui.webux.NutritionMenuPage;
import com.taldelin.dralevia.ui.webux.RecipePageBuilder;
import com.taldelin.dralevia.ui.webux.ReviewLibraryBuilder;
import com.taldelin.dralevia.ui.webux.UiThemeSelectBuilder;
import com.taldelin.dralevia.ui.webux.ShopListBuilder;
import com.taldelin.dralevia.ui.webux.RecipeListBuilder;
import com.taldelin.dralevia.ui.webux.SmartFolderListBuilder;
import com.taldelin.dralevia.ui.webux.PageModelFiller;
import com.taldelin.dralevia.ui.webux.CategoryPage;
import com.taldelin.dralevia.ui.webux.CategoryListPage;

import java.util.HashMap;

class TemplateWidgetMap extends HashMap<TemplateFile, PageModelFiller>
{
	TemplateWidgetMap()
	{
		super();
		// Each put creates its own filler object, so no instance is shared between keys, even
		// where two keys use the same class.
		put(TemplateFile.LIBRARY, new CookBookListPage());
		put(TemplateFile.CATEGORY, new CategoryPage());
		put(TemplateFile.CATEGORIES, new CategoryListPage());
		put(TemplateFile.MENUS, new MenuListPage());
		// The list and gallery chapter templates use the same filler class, and the cookbook pair
		// below does the same.
		put(TemplateFile.CHAPTER_AS_LIST, new ChapterPage());
		put(TemplateFile.CHAPTER_AS_GALLERY, new ChapterPage());
		put(TemplateFile.COOKBOOK_AS_LIST, new CookBookPage());
		put(TemplateFile.COOKBOOK_AS_GALLERY, new CookBookPage());
		put(TemplateFile.RECIPE, new RecipePageBuilder());
		put(TemplateFile.REVIEW_LIBRARY, new ReviewLibraryBuilder());
		put(TemplateFile.SHOPPING_LIST, new ShopListBuilder());
		put(TemplateFile.MENU, new MenuPage());
		put(TemplateFile.MYGOFER_SHOPPING_LIST, new MygoferShopListPage());
		put(TemplateFile.GPDB_SHOPPING_LIST, new GpdbShopListPage());
		put(TemplateFile.GPDB_SHOPPING_CART, new SubmitToGpdbPage());
		put(TemplateFile.NUTRITION_FACTS, new NutritionPage());
		put(TemplateFile.NUTRITION_FACTS_MENU, new NutritionMenuPage());
		put(TemplateFile.INTERNET_SEARCH, new SearchResultsPage());
		// Both theme selection templates use one builder class.
		put(TemplateFile.SELECT_UI_THEME, new UiThemeSelectBuilder());
		put(TemplateFile.SELECT_UI_THEME_X3, new UiThemeSelectBuilder());
		// The folder list and a single folder use different classes; a single folder is filled by
		// the recipe list builder.
		put(TemplateFile.SMART_FOLDERS, new SmartFolderListBuilder());
		put(TemplateFile.SMART_FOLDER, new RecipeListBuilder());
	}
}
