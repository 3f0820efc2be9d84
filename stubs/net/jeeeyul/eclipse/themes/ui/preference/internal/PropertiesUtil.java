/*
 * Stand-in for the outside UI theme plug-in: merges theme preset values.
 */
package net.jeeeyul.eclipse.themes.ui.preference.internal;

import java.util.Properties;

public class PropertiesUtil {

	/**
	 * Returns a new set holding the base values, with every value of overrides put over them.
	 */
	public static Properties merge(Properties base, Properties overrides) {
		Properties merged = new Properties();
		merged.putAll(base);
		merged.putAll(overrides);
		return merged;
	}
}
