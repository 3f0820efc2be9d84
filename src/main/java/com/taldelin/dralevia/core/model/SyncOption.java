package com.taldelin.dralevia.core.model;

/**
 * Passed to the service save/update/delete calls: SYNC records the change for the cloud sync,
 * NO_SYNC changes only the local database (used while applying downloaded changes, upgrades and
 * imports).
 */
public enum SyncOption {
	SYNC,
	/**
	 * Downloaded changes use NO_SYNC so they are not recorded again as local changes.
	 */
	NO_SYNC
}
