package com.taldelin.dralevia.core.sync;

/**
 * Which way a sync runs: UP sends local changes, DOWN fetches remote changes, BOTH does both.
 */
public enum SyncDirection {
	/**
	 * Declaration order fixes ordinal() and values(); inserting a constant shifts the later
	 * ordinals.
	 */
	BOTH,
	DOWN,
	UP
}
