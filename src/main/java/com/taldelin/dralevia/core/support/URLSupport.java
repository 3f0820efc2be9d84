package com.taldelin.dralevia.core.support;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * URL and file name helpers for the files the local web server serves.
 */
public final class URLSupport {

	/** MIME types by lower-case file extension. */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		// Keys must be lower case because lookups lower-case the extension. The map is filled only
		// here and only read afterwards.
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("ftl", "text/html");
		MIME_TYPES.put("css", "text/css");
		MIME_TYPES.put("js", "application/javascript");
		MIME_TYPES.put("json", "application/json");
		MIME_TYPES.put("xml", "application/xml");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("csv", "text/csv");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("bmp", "image/bmp");
		MIME_TYPES.put("ico", "image/x-icon");
		MIME_TYPES.put("svg", "image/svg+xml");
		MIME_TYPES.put("webp", "image/webp");
		MIME_TYPES.put("woff", "font/woff");
		MIME_TYPES.put("woff2", "font/woff2");
		MIME_TYPES.put("ttf", "font/ttf");
		MIME_TYPES.put("otf", "font/otf");
		MIME_TYPES.put("eot", "application/vnd.ms-fontobject");
		MIME_TYPES.put("swf", "application/x-shockwave-flash");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("zip", "application/zip");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("m4v", "video/mp4");
		MIME_TYPES.put("webm", "video/webm");
		MIME_TYPES.put("mov", "video/quicktime");
		MIME_TYPES.put("flv", "video/x-flv");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("m4a", "audio/mp4");
		MIME_TYPES.put("wav", "audio/wav");
		MIME_TYPES.put("ogg", "audio/ogg");
	}

	private URLSupport() {
		// exists only to defeat instantiation.
	}

	/**
	 * Returns the MIME type for a file name or path by its extension; a query string or fragment
	 * after the name is ignored.
	 *
	 * @param fileName the file name, for example "/web-ux/kitchen-view.html".
	 * @return the MIME type, or null if the extension is unknown.
	 */
	public static String getMimeTypeFromFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = fileName;
		// The query and fragment are cut first, so "a.html?f=/b.png" gives html and a slash in the
		// query is not taken as a folder.
		final int cut = indexOfAny(name, '?', '#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		// Both separators are checked so Windows paths work. With neither present the value is -1,
		// which keeps the whole name.
		final int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		name = name.substring(slash + 1);
		// The dot is searched only in the last segment, so "v1.2/readme" has no extension and
		// gives null. A trailing "." gives an empty extension, which is not in the map.
		final int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		// Locale.ENGLISH keeps "GIF" from becoming "gıf" under a Turkish locale. For example
		// "/web-ux/Kitchen.HTML#top" gives "html", which maps to "text/html".
		return MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Returns the first index of either character, or -1 if neither occurs.
	 */
	private static int indexOfAny(String text, char a, char b) {
		final int ia = text.indexOf(a);
		final int ib = text.indexOf(b);
		if (ia < 0) {
			return ib;
		}
		return ib < 0 ? ia : Math.min(ia, ib);
	}
}
