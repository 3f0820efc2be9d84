package com.taldelin.dralevia.fop;

/**
 * The kinds of print documents that are not recipe prints, told to the print preview.
 */
public enum PrintType {
	/** A menu planner. */
	MENU,
	/** A shopping list. */
	LIST
}
