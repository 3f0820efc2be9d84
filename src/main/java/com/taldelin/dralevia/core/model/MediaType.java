package com.taldelin.dralevia.core.model;

import java.util.Locale;

/**
 * Kind of a MEDIA row; name() is the value stored in MEDIA.MEDIA_TYPE.
 */
public enum MediaType {
	IMAGE,
	VIDEO,
	AUDIO;

	/**
	 * The MIME type for a file name or extension ("photo.JPG", ".png", "png"), taken from the
	 * text after the last dot. Unknown extensions give "application/octet-stream".
	 */
	public static String getContentType(String fileName) {
		if (fileName == null) {
			return "application/octet-stream";
		}
		// Trimmed first, so " photo.png " still gives "png" rather than "png ".
		String ext = fileName.trim();
		int dot = ext.lastIndexOf('.');
		// Without a dot the whole text is the extension, so "png" works; "photo.tar.gz" gives only
		// "gz".
		if (dot >= 0) {
			ext = ext.substring(dot + 1);
		}
		// A fixed locale keeps case folding the same on every device, so "JPG" always matches
		// "jpg".
		ext = ext.toLowerCase(Locale.ENGLISH);
		switch (ext) {
			case "jpg":
			case "jpeg":
			case "jpe":
				return "image/jpeg";
			case "png":
				return "image/png";
			case "gif":
				return "image/gif";
			case "bmp":
				return "image/bmp";
			case "webp":
				return "image/webp";
			case "svg":
				return "image/svg+xml";
			case "ico":
				return "image/x-icon";
			case "tif":
			case "tiff":
				return "image/tiff";
			case "mp4":
			case "m4v":
				return "video/mp4";
			case "mov":
				return "video/quicktime";
			case "webm":
				return "video/webm";
			case "wav":
				return "audio/wav";
			case "mp3":
				return "audio/mpeg";
			case "m4a":
				return "audio/mp4";
			case "ogg":
				return "audio/ogg";
			default:
				return "application/octet-stream";
		}
	}
}
