package com.taldelin.dralevia.core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.IThemeLoader;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.support2.StartupCleaner;

/**
 * The theme loader found through the extension point installs the shipped themes as start-up
 * calls it, records the extension version, and reloads only when the version differs or forced.
 * (The recipe page itself reads the workbench's command service, which the test runtime does not
 * start.)
 */
@RunWith(TestRuntime.class)
public class DefaultThemeLoaderTest {

	@Test
	public void startupInstallsShippedThemesOncePerVersion() throws Exception {
		IThemeLoader loader = StartupCleaner.loadThemeLoader();
		assertNotNull("no theme loader registered", loader);
		String versionFile = FileSupport.getWorkspaceFileName("themesversion.properties");
		// as ThemeLoadRunnable calls it
		loader.loadThemes(null, versionFile, Version.isVersion11(), false);

		ThemeService themes = ServiceFactory.getInstance().getThemeService();
		Theme theme = themes.findDefaultTheme();
		assertNotNull("no default theme", theme);
		for (String template : new String[] { "recipe.ftl", "cookbook.ftl", "chapter.ftl" }) {
			// Each shipped template must have HTML content, not only an entry.
			assertTrue(template, themes.getThemeFile(theme.getId(), template).getTextContent().contains("<html>"));
		}
		// After a load, the version file must hold the extension bundle's version. The unforced
		// reload below compares against this value.
		assertEquals(Platform.getBundle("com.taldelin.dralevia.extension").getVersion().toString(),
				FileSupport.readProperties(new File(versionFile)).getProperty("version"));

		// same version: nothing is reloaded; forced: the theme is back and default again
		String name = theme.getDisplayName();
		// Deleting the default theme makes the next two loads visible. An unforced load with an
		// unchanged version file must leave the theme gone.
		themes.deleteTheme(theme, SyncOption.NO_SYNC);
		loader.loadThemes(null, versionFile, false, false);
		assertNull(themes.getThemeByName(name));
		// The last argument forces the reload even though the version file still matches.
		loader.loadThemes(null, versionFile, false, true);
		assertEquals(name, themes.findDefaultTheme().getDisplayName());
	}
}
