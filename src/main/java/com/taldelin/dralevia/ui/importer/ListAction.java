package com.taldelin.dralevia.ui.importer;

/**
 * What an import does with an ingredient, food or unit row it cannot match: the choice the user
 * makes in the importer's prompt. The prompt dialogs return the ordinal of the choice, which the
 * importers turn back into the constant through {@link #allValues()}.
 */
public enum ListAction {
	/** Leave the row out. */
	SKIP,
	/** Add the row's item to the list. */
	ADD_TO_LIST,
	/** Add this and every later unknown item to the list without asking. */
	AUTOMATICALLY_ADD,
	/** Replace the item with the one the user names. */
	REPLACE,
	/** Use the replacement remembered from an earlier import. */
	USE_MEMORIZED,
	/** Use remembered replacements for this and every later item without asking. */
	AUTOMATICALLY_USE_MEMORIZED,
	/** No choice made yet. */
	UNKNOWN;

	/**
	 * @return every action, indexed by ordinal.
	 */
	public static ListAction[] allValues() {
		// The prompt dialogs return ordinals that index this array, so reordering or inserting
		// constants changes what a stored or returned choice means.
		return values();
	}
}
