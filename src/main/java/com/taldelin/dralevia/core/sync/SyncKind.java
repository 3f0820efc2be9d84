package com.taldelin.dralevia.core.sync;

/**
 * How the objects of a sync are transferred. OPTIMIZED sends only what changed since the last
 * sync.
 */
public enum SyncKind {
	/**
	 * The only constant, so values() has exactly one element.
	 */
	OPTIMIZED
}
