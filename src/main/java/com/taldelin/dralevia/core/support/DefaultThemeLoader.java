package com.taldelin.dralevia.core.support;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.taldelin.dralevia.core.IThemeLoader;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;

/**
 * Installs the themes shipped in the extension bundle (one folder per theme under {@code themes/},
 * named as the theme) and the default page templates of this bundle ({@code templates/}). The
 * first theme installed becomes the default theme when none is set. No edition-only themes are
 * shipped, so includeEditionThemes adds none.
 */
public class DefaultThemeLoader implements IThemeLoader {

	private static final String EXTENSION_BUNDLE = "com.taldelin.dralevia.extension";

	public void loadThemes(IProgressMonitor monitor, String versionPropertiesFile, boolean includeEditionThemes,
			boolean forceUpdate) {
		Bundle bundle = Platform.getBundle(EXTENSION_BUNDLE);
		String version = bundle.getVersion().toString();
		File versionFile = new File(versionPropertiesFile);
		Properties props = FileSupport.readProperties(versionFile);
		// A stored version equal to the bundle version, ignoring case and surrounding spaces,
		// skips the work. forceUpdate overrides this check.
		if (!forceUpdate && version.equalsIgnoreCase(props.getProperty("version", "").trim())) {
			return;
		}
		File[] themeDirs = null;
		try {
			URL themes = bundle.getEntry("themes/");
			if (themes != null) {
				// FileLocator.toFileURL extracts the entry to disk when the bundle is packed, so
				// the folder can be listed and copied.
				File shipped = new File(FileLocator.toFileURL(themes).getPath());
				// The list is taken before the copy, so a failed copy still leaves the shipped
				// themes to update.
				themeDirs = shipped.listFiles();
				// each theme's installed source folder <workspace>/data/themes/<name>, which theme updates, .dvo
				// imports, backups and restores read
				FileUtils.copyDirectory(shipped, FileSupport.getDataFile("themes"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When nothing was shipped or listed, no version is written, so the next start tries
		// again.
		if (themeDirs == null) {
			return;
		}
		if (monitor != null) {
			monitor.beginTask("Updating Themes...", themeDirs.length);
		}
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		for (File dir : themeDirs) {
			// Only a successful update can set the default, and only while none is set. The first
			// such folder in listFiles order, which is unsorted, becomes the default.
			if (dir.isDirectory() && ServiceFactory.getInstance().getThemeUpdateService()
					.updateTheme(dir.getName(), dir.getAbsolutePath(), true, SyncOption.NO_SYNC)
					&& themeService.findDefaultTheme() == null) {
				Theme theme = themeService.getThemeByName(dir.getName());
				themeService.setDefaultTheme(theme.getId());
			}
			if (monitor != null) {
				monitor.worked(1);
			}
		}
		// The version is written whatever updateTheme answered, so a failed theme is not retried
		// until the version changes or forceUpdate is given.
		props.setProperty("version", version);
		FileSupport.writeProperties(props, versionFile);
		if (monitor != null) {
			monitor.done();
		}
	}

	public void exportDefaultHomepageFiles(File contentFolder) {
		// The search does not recurse, so only templates directly in templates/ are copied.
		// findEntries answers null when there are none.
		Enumeration<URL> entries = FrameworkUtil.getBundle(DefaultThemeLoader.class).findEntries("templates", "*.ftl",
				false);
		while (entries != null && entries.hasMoreElements()) {
			URL url = entries.nextElement();
			// Each template is copied under its last path segment and overwrites a file of that
			// name in contentFolder.
			String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
			try (InputStream in = url.openStream()) {
				FileUtils.copyInputStreamToFile(in, new File(contentFolder, name));
			} catch (IOException e) {
				// One failing template does not stop the rest.
				e.printStackTrace();
			}
		}
	}
}
