package com.taldelin.dralevia.themes;

import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Theme folders on disk: the installed source folders of themes ({@code <workspace>/data/themes/<name>}),
 * checking a folder before it is captured as a theme, and loading a folder into the stored themes.
 */
public final class ThemeSupport {

	/** The outcome of {@link ThemeSupport#validateThemeFolder(File, boolean)}. */
	public enum ThemeFolderValidations {
		/** The folder can be captured as a theme. */
		VALID,
		/** The folder holds a file of a kind a theme may not hold. */
		INVALID_FILES,
		/** The folder holds none of the theme templates. */
		NO_TEMPLATE_FILES,
		/** The templates or style sheets refer to files the folder lacks; see {@link ThemeSupport#missedFiles}. */
		MISSING_REQUIRED_FILES
	}

	/**
	 * The files found missing by the last {@link #validateThemeFolder(File, boolean)}, joined with
	 * commas; empty when none were missing.
	 */
	public static String missedFiles = "";

	/** src="x", href="x" and url(x) references in templates, pages and style sheets. */
	private static final Pattern REFERENCE = Pattern.compile(
			"(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']|url\\(\\s*[\"']?([^\"')]+)[\"']?\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Static helpers only.
	 */
	private ThemeSupport() {
	}

	/**
	 * @param displayName a theme's name.
	 * @return the theme's installed source folder, or null when there is none.
	 */
	public static File getInstalledThemeSourceRoot(String displayName) {
		if (displayName == null || displayName.isEmpty()) {
			return null;
		}
		// WORKSPACE_FOLDER_PATH is joined without a separator, so it has to end with one.
		final File root = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "themes"
				+ File.separator + displayName);
		// A plain file of that name counts as no folder.
		return root.isDirectory() ? root : null;
	}

	/**
	 * Stores the files of a theme folder as the theme of the given name, creating the theme when
	 * it does not exist; the change is not synced.
	 *
	 * @param themeDir the folder holding the theme's files.
	 * @param themeName the theme's name.
	 * @param force whether an existing theme's files are replaced; without it an existing theme is
	 *            left as it is.
	 * @return true when the theme is stored, false when the folder is empty or unreadable.
	 */
	public static boolean importThemesFromDirectory(File themeDir, String themeName, boolean force) {
		// A null or missing folder answers false without calling the service.
		if (themeDir == null || !themeDir.isDirectory()) {
			return false;
		}
		// NO_SYNC keeps this import out of cloud sync. force decides whether an existing theme is
		// replaced.
		return ServiceFactory.getInstance().getThemeUpdateService()
				.updateTheme(themeName, themeDir.getAbsolutePath(), force, SyncOption.NO_SYNC);
	}

	/**
	 * Checks a folder before it is captured as a theme: every regular, non-hidden file at its top
	 * level must be of a known kind, at least one theme template must be there, and, when asked,
	 * every file the templates, pages and style sheets refer to by a plain name must be there too.
	 *
	 * @param themeDir the folder.
	 * @param checkReferences whether referenced files are checked.
	 * @return the outcome; for MISSING_REQUIRED_FILES the names are left in {@link #missedFiles}.
	 */
	public static ThemeFolderValidations validateThemeFolder(File themeDir, boolean checkReferences) {
		// Cleared first, so an earlier check's list never goes with this outcome.
		missedFiles = "";
		final File[] files = themeDir.listFiles();
		// listFiles answers null when the path is no folder or cannot be read. This counts as
		// having no templates.
		if (files == null) {
			return ThemeFolderValidations.NO_TEMPLATE_FILES;
		}
		// Case-insensitive, so "Page.FTL" counts as the "page.ftl" template and satisfies a
		// reference to "page.ftl".
		final Set<String> present = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (File file : files) {
			// Subfolders and hidden files are not checked, so they never make a folder invalid.
			if (!file.isFile() || file.isHidden()) {
				continue;
			}
			// One unknown file fails the whole folder, before templates are looked for.
			if (ThemeFileTypes.getForFile(file) == null) {
				return ThemeFolderValidations.INVALID_FILES;
			}
			present.add(file.getName());
		}
		boolean hasTemplate = false;
		for (String template : ThemeTemplates.allFileNames()) {
			// Any one template is enough.
			hasTemplate |= present.contains(template);
		}
		if (!hasTemplate) {
			return ThemeFolderValidations.NO_TEMPLATE_FILES;
		}
		if (checkReferences) {
			// Kept sorted for the joined list. Unlike present, it is case-sensitive, so "a.png"
			// and "A.png" can both be listed.
			final Set<String> missing = new TreeSet<String>();
			for (String name : present) {
				// The kind depends only on the name, so a File of the bare name serves.
				final ThemeFileTypes type = ThemeFileTypes.getForFile(new File(name));
				// Scripts, JSON, XML and SVG files are not scanned for references.
				if (type == ThemeFileTypes.FTL || type == ThemeFileTypes.HTML || type == ThemeFileTypes.HTM
						|| type == ThemeFileTypes.CSS) {
					collectMissing(new File(themeDir, name), present, missing);
				}
			}
			if (!missing.isEmpty()) {
				// The names stay in missedFiles until the next check.
				missedFiles = StringUtil.COMMA_JOINER.join(missing);
				return ThemeFolderValidations.MISSING_REQUIRED_FILES;
			}
		}
		return ThemeFolderValidations.VALID;
	}

	/**
	 * Adds to missing each plain file name the file refers to that is not present. References with
	 * a scheme, an absolute or nested path, an anchor or a template expression are not checked.
	 */
	private static void collectMissing(File file, Set<String> present, Set<String> missing) {
		final String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// An unreadable file adds nothing, so it never fails the check.
			return;
		}
		final Matcher m = REFERENCE.matcher(text);
		while (m.find()) {
			// Group 1 holds a src or href value and group 2 a url() value. Exactly one of them is
			// set for each match.
			String ref = (m.group(1) != null ? m.group(1) : m.group(2)).trim();
			// Only bare names in the folder's top level can be checked. "$" marks a template
			// expression, ":" a scheme, slashes a path, and a leading "#" an in-page anchor.
			if (ref.isEmpty() || ref.contains("$") || ref.contains(":") || ref.contains("/")
					|| ref.contains("\\") || ref.startsWith("#")) {
				continue;
			}
			// The query and the fragment are dropped, so "font.woff?v=2" is checked as
			// "font.woff".
			final int cut = indexOfAny(ref, "?#");
			if (cut >= 0) {
				ref = ref.substring(0, cut);
			}
			// A reference such as "?x" is empty after the cut and is ignored.
			if (!ref.isEmpty() && !present.contains(ref)) {
				missing.add(ref);
			}
		}
	}

	/**
	 * The first index of any of the characters, or -1 when none occurs.
	 */
	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}
}
