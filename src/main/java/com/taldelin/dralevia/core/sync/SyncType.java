package com.taldelin.dralevia.core.sync;

/**
 * Scope of a sync. INCREMENTAL continues from the last sync point.
 */
public enum SyncType {
	/**
	 * The only constant, so values() has exactly one element.
	 */
	INCREMENTAL
}
