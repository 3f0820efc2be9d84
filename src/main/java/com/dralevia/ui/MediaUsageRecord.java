/*
 * Holds three ids parsed from strings; Long.valueOf throws NumberFormatException on null or
 * non-numeric input.
 */
package com.dralevia.ui;

class MediaUsageRecord {
	private long id;
	long entityId;
	long entityType;
	private CookBookImporter owner;

	public MediaUsageRecord(CookBookImporter importer, String mId, String mMediaId, String mRecipeId){
		owner=importer;
		id = Long.valueOf(mId);
		entityId = Long.valueOf(mMediaId);
		entityType = Long.valueOf(mRecipeId);
	}
}
