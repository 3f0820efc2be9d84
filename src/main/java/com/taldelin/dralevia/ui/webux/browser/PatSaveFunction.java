/*
 * Receives a token string from page script through _pat_save and stores it on the active cloud
 * account through the social service. It then schedules PatSaveRunnable on the UI thread to close
 * the dialog callback. Any call without exactly one argument does nothing.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.callback.DialogCallback;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;

public final class PatSaveFunction extends BrowserFunction {

	/**
	 * Package-private so PatSaveRunnable can read it; it may be null.
	 */
	DialogCallback callback = null;
	
	public PatSaveFunction(Browser browser, DialogCallback callback) {
		super(browser, "_pat_save");
		this.callback = callback;
	}
	
	@Override
	public Object function(Object[] arguments) {
		if (arguments == null || arguments.length != 1) return null;
		
		try {
			CloudAccount act = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
			
			// With no active account the token is not stored, but the callback is still closed.
			if (act != null) {
				ServiceFactory.getInstance().getSocialService().setPinterestAuthenticationToken(act, arguments[0].toString());
			}
			
			// asyncExec queues the close to run later on the UI thread, so this function returns
			// to the page first.
			Display.getDefault().asyncExec(new PatSaveRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
