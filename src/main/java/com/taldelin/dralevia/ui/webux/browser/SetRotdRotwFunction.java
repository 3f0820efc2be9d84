/*
 * Stores text sent by page script into one of two static fields on ApplicationWorkbenchAdvisor,
 * chosen by a tag: "ROTW" sets statusText and "ROTD" sets pendingMessage.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public final class SetRotdRotwFunction extends BrowserFunction {
	
	public SetRotdRotwFunction(Browser browser) {
		super(browser, "_set_rotd_rotw");
	}
	
	@Override
	public Object function(Object[] arguments) {

		// Exactly two arguments are required; any other tag is ignored, and null is always
		// returned.
		if (arguments.length != 2) return null;
		
		final String text = arguments[0].toString();
		final String update = arguments[1].toString();
		
		if (update.equals("ROTW")) {
			ApplicationWorkbenchAdvisor.statusText = text;
		} else if (update.equals("ROTD")) {
			ApplicationWorkbenchAdvisor.pendingMessage = text;
		}
		
		return null;
	}
}
