package com.dralevia.ui;

class MediaUsageRecord {
	private long id;
	long firstId;
	long secondId;
	private CookBookImporter owner;

	/**
	 * All three ids must parse as longs, or Long.valueOf throws NumberFormatException.
	 */
	public MediaUsageRecord(CookBookImporter importer, String mId, String mMediaId, String mRecipeId){
		owner=importer;
		id = Long.valueOf(mId);
		firstId = Long.valueOf(mMediaId);
		secondId = Long.valueOf(mRecipeId);
	}
}
