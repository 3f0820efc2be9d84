/*
 * Stand-in for the outside UI theme plug-in: its preference store, kept in the workspace settings
 * file net.jeeeyul.eclipse.themes.ui.prefs (which PerspectiveManager.applyStyledTextThemeFix edits).
 */
package net.jeeeyul.eclipse.themes.ui.preference;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class JThemePreferenceStore extends ScopedPreferenceStore {

	public JThemePreferenceStore() {
		super(InstanceScope.INSTANCE, "net.jeeeyul.eclipse.themes.ui");
	}
}
