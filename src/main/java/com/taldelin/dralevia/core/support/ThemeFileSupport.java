package com.taldelin.dralevia.core.support;

/**
 * Content types of theme files (templates, style sheets, scripts, images, fonts).
 */
public final class ThemeFileSupport {

	/** Type of files whose extension is unknown. */
	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	private ThemeFileSupport() {
		// exists only to defeat instantiation.
	}

	/**
	 * @param fileName the theme file's name.
	 * @return its MIME type; "application/octet-stream" for unknown extensions.
	 */
	public static String getContentType(String fileName) {
		final String type = URLSupport.getMimeTypeFromFileName(fileName);
		// Names that are null, have no extension or have an unknown one end up here, so isBinary
		// treats them as binary.
		return type == null ? DEFAULT_CONTENT_TYPE : type;
	}

	/**
	 * Tells whether a theme file is stored as bytes rather than as text: everything except text,
	 * scripts, JSON, XML and SVG.
	 *
	 * @param fileName the theme file's name.
	 * @return true for binary content.
	 */
	public static boolean isBinary(String fileName) {
		final String type = getContentType(fileName);
		// "text/" covers html, css, csv, plain and the "ftl" templates mapped to text/html. The
		// other types must match the map's values exactly.
		return !(type.startsWith("text/") || type.equals("application/javascript")
				|| type.equals("application/json") || type.equals("application/xml")
				|| type.equals("image/svg+xml"));
	}
}
