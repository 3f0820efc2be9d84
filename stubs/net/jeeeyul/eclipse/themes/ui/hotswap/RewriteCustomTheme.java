/*
 * Stand-in for the outside UI theme plug-in: rewriting the custom theme from the theme preference
 * store. The store's values become the rules of the custom theme's style sheet (the CSS theme
 * "net.jeeeyul.eclipse.themes.custom" registered in plugin.xml), kept where the CSS theme engine
 * keeps a theme's modified style sheet, so that the theme shows them at the next start too; an
 * active custom theme is applied again at once. The constructor's flag is not used by the stand-in.
 */
package net.jeeeyul.eclipse.themes.ui.hotswap;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.jeeeyul.eclipse.themes.JThemesCore;
import net.jeeeyul.eclipse.themes.ui.preference.JThemePreferenceStore;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class RewriteCustomTheme {

	private static final String THEME_ID = "net.jeeeyul.eclipse.themes.custom";

	/** Preference key, CSS selector and CSS property of each value the custom theme applies. */
	private static final String[][] RULES = {
			{ "WINDOW__BACKGROUND_COLOR", ".MTrimmedWindow", "background-color" },
			{ "WINDOW__TOOLBAR_FILL_COLOR", ".MTrimBar", "background-color" },
			{ "INACTIVE_PART_STACK__HEADER_BACKGROUND_COLOR", ".MPartStack", "swt-header-background-color" },
			{ "ACTIVE_PART_STACK__HEADER_BACKGROUND_COLOR", ".MPartStack.active", "swt-header-background-color" },
			{ "LAYOUT__TAB_HEIGHT", "CTabFolder", "swt-tab-height" } };

	private static boolean registered;

	public RewriteCustomTheme(boolean flag) {
	}

	public void rewrite() throws IOException {
		JThemePreferenceStore store = JThemesCore.getDefault().getPreferenceStore();
		store.save();
		StringBuilder css = new StringBuilder();
		for (String[] rule : RULES) {
			String value = store.getString(rule[0]);
			if (!value.isEmpty()) {
				css.append(rule[1]).append(" { ").append(rule[2]).append(": ").append(value)
						.append(value.matches("\\d+") ? "px" : "").append("; }\n");
			}
		}
		File file = new File(new URL(Platform.getConfigurationLocation().getDataArea(ThemeEngine.THEME_PLUGIN_ID)
				.toString()).getFile(), "jeeeyul-custom.css");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), css.toString().getBytes(StandardCharsets.UTF_8));

		ThemeEngine engine = (ThemeEngine) PlatformUI.getWorkbench().getService(IThemeEngine.class);
		if (!registered) {
			engine.registerStylesheet(file.toURI().toString(), THEME_ID);
			registered = true;
		}
		ITheme active = engine.getActiveTheme();
		if (active != null && active.getId().equals(THEME_ID)) {
			engine.setTheme(active, false, true);
		}
	}
}
