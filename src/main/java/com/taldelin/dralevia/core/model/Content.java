package com.taldelin.dralevia.core.model;

/**
 * An item shown inside a cook book, chapter or category: a chapter (Folder) or a recipe
 * (RecipeDescriptor). Items are sorted by display ordinal; a null ordinal sorts last.
 */
public interface Content {

	String getTitle();

	/**
	 * Null means no place yet; such items sort after all others.
	 */
	Double getDisplayOrdinal();
}
