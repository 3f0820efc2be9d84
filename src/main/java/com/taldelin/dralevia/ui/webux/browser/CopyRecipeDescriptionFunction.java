package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.support.CaptureSupport;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * A utility function that sets the recipe description for the last opened
 * editor.
 * 
 * The editor is tracked using a static variable in the capture handler.
 */

public final class CopyRecipeDescriptionFunction extends BrowserFunction {

	/**
	 * Registers this function.
	 * 
	 * @param browser			the browser
	 */
	public CopyRecipeDescriptionFunction(Browser browser) {
		super(browser, "_copyRecipeDescription");
	}
	
	@Override
	public Object function(Object[] arguments) {
		// Only the first argument is read, through toString, so a call with no arguments throws.
		// The target editor is whatever CaptureHandler.lastRecipeEditor holds at call time.
		final String html = arguments[0].toString();	
			new CaptureSupport().setRecipeDescription(CaptureHandler.lastRecipeEditor, html);
		return "";
		
	}
}
