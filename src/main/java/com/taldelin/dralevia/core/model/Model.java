package com.taldelin.dralevia.core.model;

/**
 * Common type of the stored objects that change notifications (changed/added/deleted) are sent
 * for: descriptors (cook books, chapters, recipes, categories, menus) and menu labels.
 */
public interface Model {

	/** The database id, or null while the object has not been saved. */
	Long getId();

	/** The id that identifies the object across devices when syncing. */
	String getUuid();
}
