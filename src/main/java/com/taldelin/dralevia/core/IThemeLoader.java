package com.taldelin.dralevia.core;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Installs the themes bundled with the program into the database and writes the default home
 * page files. Implemented by an extension of the point
 * "com.taldelin.dralevia.core.com.taldelin.dralevia.core.themeloader" (attribute "class").
 */
public interface IThemeLoader {

	/**
	 * Loads the bundled themes when their version differs from the one recorded in
	 * versionPropertiesFile (or always when forceUpdate), then records the new version.
	 *
	 * @param monitor progress monitor, may be null
	 * @param versionPropertiesFile path of the properties file holding the installed themes version
	 * @param includeEditionThemes whether the themes of the higher edition are installed too
	 * @param forceUpdate reload even when the versions match
	 */
	void loadThemes(IProgressMonitor monitor, String versionPropertiesFile, boolean includeEditionThemes, boolean forceUpdate);

	/** Writes the default home page files into the given folder. */
	void exportDefaultHomepageFiles(File contentFolder);
}
