package com.taldelin.dralevia.core.model;

/**
 * Publishing state of a cook book, chapter or recipe. PARTIAL means some of the children are
 * published and some are not.
 */
public enum PublishState {
	PRIVATE,
	/**
	 * A mix among the children, not a state chosen directly.
	 */
	PARTIAL,
	SHARED
}
