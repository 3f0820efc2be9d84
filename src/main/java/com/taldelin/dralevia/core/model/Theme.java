package com.taldelin.dralevia.core.model;

import java.util.List;

/**
 * A theme: the set of template, style and image files used to show cook books, chapters and
 * recipes. Maps to THEMES (THEME_ID = id, DISPLAY_NAME, THEME_TYPE); its files are the
 * THEMES_FILES rows. defaultTheme, visible and themeSource are kept on the object.
 */
public class Theme {

	private Long id;
	private String displayName;
	private boolean defaultTheme;
	/**
	 * True by default, so a new theme appears in the choosers until it is hidden.
	 */
	private boolean visible = true;
	private ThemeSource themeSource;
	private List<ThemeFile> themeFiles;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** True for the theme used when an item has no theme of its own. */
	public boolean isDefaultTheme() {
		return defaultTheme;
	}

	public void setDefaultTheme(boolean defaultTheme) {
		this.defaultTheme = defaultTheme;
	}

	/** False for themes hidden from the theme choosers. */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ThemeSource getThemeSource() {
		return themeSource;
	}

	public void setThemeSource(ThemeSource themeSource) {
		this.themeSource = themeSource;
	}

	public List<ThemeFile> getThemeFiles() {
		return themeFiles;
	}

	public void setThemeFiles(List<ThemeFile> themeFiles) {
		this.themeFiles = themeFiles;
	}

	/** The file of this theme with the given name (case-insensitive), or null. */
	public ThemeFile getThemeFile(String fileName) {
		// A theme with no file list, or a null name, gives null rather than an exception.
		if (themeFiles == null || fileName == null) {
			return null;
		}
		for (ThemeFile file : themeFiles) {
			// A file with a null name never matches. When two names differ only by case, the first
			// in the list wins.
			if (fileName.equalsIgnoreCase(file.getFileName())) {
				return file;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Equality is by id alone; an unsaved theme only equals itself, and its hash changes once
		// setId is called.
		if (!(obj instanceof Theme) || id == null) {
			return false;
		}
		return id.equals(((Theme) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return displayName == null ? "" : displayName;
	}
}
