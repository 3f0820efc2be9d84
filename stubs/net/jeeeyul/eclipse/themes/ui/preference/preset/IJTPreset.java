/*
 * Stand-in for the outside UI theme plug-in: a theme preset, a set of theme preference values.
 */
package net.jeeeyul.eclipse.themes.ui.preference.preset;

import java.util.Properties;

public interface IJTPreset {

	Properties getProperties();
}
