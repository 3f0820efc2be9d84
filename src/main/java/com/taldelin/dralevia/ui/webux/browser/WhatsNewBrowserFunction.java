package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.PlatformUI;

/**
 * Called by the start page when the user opens the "what's new" notice: the notice set after an
 * update (whats_new_alert in the page model) is not shown again.
 */
public final class WhatsNewBrowserFunction extends BrowserFunction {

	public WhatsNewBrowserFunction(Browser browser) {
		// Name the page script calls; arguments are ignored.
		super(browser, "_whatsNew");
	}

	@Override
	public Object function(Object[] arguments) {
		// Setting the key to false hides the notice until the key is set to true again.
		PlatformUI.getPreferenceStore().setValue(ApplicationWorkbenchAdvisor.whatsNewAlertKey, false);
		// The page always receives true.
		return Boolean.TRUE;
	}
}
