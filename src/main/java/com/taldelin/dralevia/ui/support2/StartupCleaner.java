/*
 * Performs one-time startup housekeeping and locates the theme loader. Each of the two cleaners is
 * guarded by a named feature flag. That flag is created only after a run finishes without an
 * exception, so a failed or interrupted run is repeated on the next start. cleanGarbageThemes
 * deletes stored themes whose names are listed in a bundled resource. cleanFopFiles deletes a
 * fixed set of workspace files. loadThemeLoader instantiates the first contributed extension that
 * implements IThemeLoader.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.IThemeLoader;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class StartupCleaner
{
	private static StartupCleaner instance = null;

	private StartupCleaner()
	{
	}

	public static StartupCleaner getInstance()
	{
		if (instance == null) {
			instance = new StartupCleaner();
		}
		return instance;
	}

	/**
	 * Returns the first configuration element's class instance that implements IThemeLoader. It
	 * returns null when none does, or when creating any of the tried extensions throws a
	 * CoreException.
	 */
	public static IThemeLoader loadThemeLoader()
	{
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.taldelin.dralevia.core." + "com.taldelin.dralevia.core." + "themeloader");
		IThemeLoader themeLoader = null;
		try {
			for (IConfigurationElement elem : elements) {
				Object obj = elem.createExecutableExtension("class");
				if (obj instanceof IThemeLoader) {
					themeLoader = ((IThemeLoader) obj);
					break;
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
		return themeLoader;
	}

	public static void cleanGarbageThemes()
	{
		// Runs only on macOS; returning here also leaves the flag unset.
		if (!PlatformSupport.isMac()) return;
		if (FeatureUtil.flagExists("clean_garbage_themes")) return;
		Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
		URL url = bundle.getEntry("resources/files/theme_garbage.html");
		// A missing resource, like an empty list below, returns before the flag is written, so the
		// cleanup is attempted again on the next start.
		if (url == null) return;
		try {
			File themeCssFile = new File(FileLocator.toFileURL(url).getPath());
			List<String> oldThemeNames = FileUtils.readLines(themeCssFile);
			if (oldThemeNames == null || oldThemeNames.isEmpty()) return;
			ThemeService service = com.taldelin.dralevia.core.service.ServiceFactory.getInstance()
					.getThemeService();
			for (String name : oldThemeNames) {
				Theme theme = service.getThemeByName(name);
				if (theme == null) continue;
				// Each theme found is marked as a user theme before it is deleted without sync;
				// names with no stored theme are skipped.
				theme.setThemeSource(ThemeSource.USER);
				service.deleteTheme(theme, SyncOption.NO_SYNC);
			}
		} catch (Exception e) {
			return;
		}
		FeatureUtil.createFlag("clean_garbage_themes");
	}

	public static void cleanFopFiles()
	{
		if (FeatureUtil.flagExists("clean_fop")) return;
		try {
			final String[] dependencies = {"bg3.svg", "recipe2card.xml", "recipe2card2.xml",
					"recipe2card2ws.xml", "recipe2cardws.xml", "recipe3card.xml", "recipe3card2.xml",
					"recipe3card2ws.xml", "recipe3card3.xml", "recipe3card3ws.xml", "recipe3cardws.xml",
					"recipes.xml", "resultxml2fo.fo", "nutrition.xml", "menu.xml", "shoplist.xml",
					"cookbook.xml", "shoplist.pdf", "cookbook_print.pdf", "cookbook.pdf",
					"chapter.pdf", "chapter_print.pdf", "bg2.svg", "menu.pdf", "recipe.pdf",
					"recipe_print.pdf", "recipe.xml", "nutrition.pdf",};
			for (String file : dependencies) {
				// Names are resolved against the workspace, and a file is deleted only when it is
				// present.
				File garbageFile = FileSupport.getWorkspaceFile(file);
				if (garbageFile.exists()) {
					garbageFile.delete();
				}
			}
		} catch (Exception e) {
			return;
		}
		FeatureUtil.createFlag("clean_fop");
	}

}
