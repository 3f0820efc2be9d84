package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Close the kitchen view on request of the host web page.
 */
public final class CloseFunction extends BrowserFunction {
    public CloseFunction(Browser browser) {
        super(browser, "_kv_close");
    }

    /**
     * Switches perspective first and then closes the kitchen view editors. Always returns null to
     * the page.
     */
    @Override
    public final Object function(final Object[] args) {

    	// activate the proper perspective
    	PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", false);
    	// close all kitchen views
    	PerspectiveManager.closeKitchenViewEditors();
		
    	return null;
    }
    
}
