/*
 * Lets page script trigger a feed refresh through _refreshfeeds. The work runs synchronously on
 * the UI thread through RefreshFeedsRunnable, and the function always returns FALSE.
 */
package com.taldelin.dralevia.ui.webux.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;

/**
 * Allow refreshing of news feed contents.
 */
public final class RefreshFeedsFunction extends BrowserFunction {
	
	public RefreshFeedsFunction(Browser browser) {
		super(browser, "_refreshfeeds");
	}
	
	@Override
	public Object function(Object[] arguments) {
		Display.getDefault().syncExec(new RefreshFeedsRunnable(this));
		return Boolean.FALSE;
	}
}
