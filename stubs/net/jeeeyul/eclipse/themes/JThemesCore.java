/*
 * Stand-in for the outside UI theme plug-in: its core, giving the theme preference store and the
 * preset manager. The stand-in has no built-in presets: the default preset holds no values, so a
 * loaded preset applies as it is.
 */
package net.jeeeyul.eclipse.themes;

import java.util.Properties;

import net.jeeeyul.eclipse.themes.ui.preference.JThemePreferenceStore;
import net.jeeeyul.eclipse.themes.ui.preference.preset.IJTPreset;

public class JThemesCore {

	private static JThemesCore instance;

	private JThemePreferenceStore preferenceStore;

	private final PresetManager presetManager = new PresetManager();

	public static synchronized JThemesCore getDefault() {
		if (instance == null) {
			instance = new JThemesCore();
		}
		return instance;
	}

	public synchronized JThemePreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new JThemePreferenceStore();
		}
		return preferenceStore;
	}

	public PresetManager getPresetManager() {
		return presetManager;
	}

	public static class PresetManager {

		public IJTPreset getDefaultPreset() {
			return new IJTPreset() {
				@Override
				public Properties getProperties() {
					return new Properties();
				}
			};
		}
	}
}
