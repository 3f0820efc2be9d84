package com.taldelin.dralevia.core.model;

/**
 * Sharing state of a cook book, chapter or recipe. PARTIAL means some of the children are
 * shared and some are not.
 */
public enum ShareState {
	PRIVATE,
	PARTIAL,
	SHARED
}
