package com.dralevia.ui;

import com.taldelin.dralevia.core.model.MediaType;

class TempMediaRecord{
	private long id;
	MediaType type;
	String path;
	private CookBookImporter owner;

	/**
	 * mId must parse as a long. A mType other than exactly IMAGE, AUDIO or VIDEO leaves type null.
	 */
	public TempMediaRecord(CookBookImporter importer, String mId, String mType, String mPath){
		owner=importer;
		id = Long.valueOf(mId);
		if(mType.equals("IMAGE")){
			type=MediaType.IMAGE;
		}else if(mType.equals("AUDIO")){
			type=MediaType.AUDIO;
		}
		else if(mType.equals("VIDEO")){
			type=MediaType.VIDEO;
		}
		path=mPath;
	}
}
