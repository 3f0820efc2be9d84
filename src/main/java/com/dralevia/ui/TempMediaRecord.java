/*
 * Holds a media id parsed with Long.valueOf, a media type chosen from a string, and the path
 * string, stored as mediaContentType.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.MediaType;

class TempMediaRecord{
	private long id;
	MediaType mediaType;
	String mediaContentType;
	private CookBookImporter owner;

	public TempMediaRecord(CookBookImporter importer, String mId, String mType, String mPath){
		owner=importer;
		id = Long.valueOf(mId);
		// Only the exact upper-case names IMAGE, AUDIO and VIDEO set mediaType; any other string
		// leaves it null, and a null mType throws.
		if(mType.equals("IMAGE")){
			mediaType=MediaType.IMAGE;
		}else if(mType.equals("AUDIO")){
			mediaType=MediaType.AUDIO;
		}
		else if(mType.equals("VIDEO")){
			mediaType=MediaType.VIDEO;
		}
		mediaContentType=mPath;
	}
}
