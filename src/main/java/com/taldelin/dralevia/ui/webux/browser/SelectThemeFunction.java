/*
 * Lets page script change the application theme through _selectTheme. One argument switches to the
 * named perspective, while two or more load a theme preset from the name and a stylesheet key and
 * ignore any extras. Every path returns FALSE.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Function that allows application theme to be set.
 */
public final class SelectThemeFunction extends BrowserFunction {
	
	public SelectThemeFunction(Browser browser) {
		super(browser, "_selectTheme");
	}
	
	@Override
	public Object function(Object[] arguments) {
		if (arguments.length <= 0) return Boolean.FALSE;
		
		String perspective = arguments[0].toString();
		
		// An empty name is rejected before any switch is attempted.
		if (perspective == null || perspective.isEmpty())
			return Boolean.FALSE;
		
		if (arguments.length == 1) {
			PerspectiveManager.switchPerspective(perspective, false);
		} else {
			String themeKey = arguments[1].toString();
			PerspectiveManager.loadThemePreset(perspective,			// the theme name
					themeKey										// the stylesheet key
					);
		}
		
		return Boolean.FALSE;
	}
}
