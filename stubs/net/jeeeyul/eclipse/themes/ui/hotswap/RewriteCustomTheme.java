/*
 * Stand-in for the outside UI theme plug-in: rewriting the custom theme from the theme preference
 * store. The stand-in generates no theme style sheet: it writes the store's values to the
 * workspace settings so that they persist. The constructor's flag is not used by the stand-in.
 */
package net.jeeeyul.eclipse.themes.ui.hotswap;

import java.io.IOException;

import net.jeeeyul.eclipse.themes.JThemesCore;

public class RewriteCustomTheme {

	public RewriteCustomTheme(boolean flag) {
	}

	public void rewrite() throws IOException {
		JThemesCore.getDefault().getPreferenceStore().save();
	}
}
