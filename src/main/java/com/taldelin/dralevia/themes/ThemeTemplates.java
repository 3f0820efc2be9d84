package com.taldelin.dralevia.themes;

/**
 * The FreeMarker templates a theme can hold, one per kind of page the theme styles. A theme needs at
 * least one of them.
 */
public enum ThemeTemplates {
	/** A recipe without ingredients (a plain page). */
	PAGE("page.ftl"),
	/** A recipe, in the layout chosen by the "dvo.format" preference. */
	RECIPE("recipe.ftl"),
	/** A recipe, in the other layout. */
	RECIPE_2("recipe2.ftl"),
	/** A cookbook's cover page. */
	COOKBOOK("cookbook.ftl"),
	/** A chapter's page. */
	CHAPTER("chapter.ftl");

	private final String fileName;

	private ThemeTemplates(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the name of the template file inside the theme.
	 */
	public String fileName() {
		return fileName;
	}

	/**
	 * @return the file names of all templates, in declaration order.
	 */
	public static String[] allFileNames() {
		// The template check of a theme folder uses this list, so a new constant here becomes an
		// accepted template.
		final ThemeTemplates[] all = values();
		final String[] names = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			names[i] = all[i].fileName;
		}
		return names;
	}
}
