package com.taldelin.dralevia.themes;

import com.taldelin.dralevia.core.support.ThemeFileSupport;

import java.io.File;
import java.util.Locale;

/**
 * The kinds of files a theme may contain, known by their extension: templates, pages, style
 * sheets, scripts, images and fonts.
 */
public enum ThemeFileTypes {
	FTL("ftl"), HTML("html"), HTM("htm"), CSS("css"), JS("js"), TXT("txt"), XML("xml"), JSON("json"),
	PROPERTIES("properties"), SVG("svg"), PNG("png"), JPG("jpg"), JPEG("jpeg"), GIF("gif"), BMP("bmp"),
	ICO("ico"), TTF("ttf"), OTF("otf"), WOFF("woff"), WOFF2("woff2");

	private final String extension;

	private ThemeFileTypes(String extension) {
		this.extension = extension;
	}

	/**
	 * @return the MIME type files of this kind are stored with.
	 */
	public String getContentType() {
		if (this == FTL) {
			// templates produce HTML pages
			return "text/html";
		}
		// Fixed here rather than looked up by the extension.
		if (this == PROPERTIES) {
			return "text/plain";
		}
		// The lookup goes by file name, so a dummy base name carries the extension.
		return ThemeFileSupport.getContentType("x." + extension);
	}

	/**
	 * @return true when files of this kind are stored as bytes rather than as text.
	 */
	public boolean isBinary() {
		// Templates and properties files are always text, whatever the extension lookup answers.
		return ThemeFileSupport.isBinary("x." + extension) && this != FTL && this != PROPERTIES;
	}

	/**
	 * @param file a file of a theme folder.
	 * @return the kind of the file, or null when its extension is not one a theme may hold.
	 */
	public static ThemeFileTypes getForFile(File file) {
		final String name = file.getName();
		final int dot = name.lastIndexOf('.');
		// A name without a dot has no kind. A trailing dot gives the empty extension, which no
		// kind has.
		if (dot < 0) {
			return null;
		}
		// Only the part after the last dot counts, so "Logo.PNG" is PNG and "a.tar.gz" is null.
		// Locale.ENGLISH keeps the lower-casing free of locale rules such as the Turkish dotless
		// i.
		final String ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
		for (ThemeFileTypes type : values()) {
			if (type.extension.equals(ext)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return the extensions of all kinds, without the dot.
	 */
	public static String[] getValidThemeFileExtensions() {
		final ThemeFileTypes[] all = values();
		final String[] extensions = new String[all.length];
		// Same order as values().
		for (int i = 0; i < all.length; i++) {
			extensions[i] = all[i].extension;
		}
		return extensions;
	}
}
