package com.taldelin.dralevia.ui.importer;

/**
 * The answer to "the book you import already exists; add to it?". The constants are in the order
 * of the prompt's buttons, so the index of the pressed button is the ordinal.
 */
public enum ImportDescriptor {
	/** Add to the existing book, and do so for every later book without asking. */
	YES_TOALL,
	/** Add to the existing book. */
	YES,
	/** Create a new book. */
	NO,
	/** Stop the import. */
	CANCEL;

	/**
	 * @return every answer, indexed by button position.
	 */
	public static ImportDescriptor[] allValues() {
		// Reordering the constants remaps the buttons. values() returns a new array on each call.
		return values();
	}
}
