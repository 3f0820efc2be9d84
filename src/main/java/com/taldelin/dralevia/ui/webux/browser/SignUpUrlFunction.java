/*
 * Gives the page a login url, built by the capture limits helper from the active cloud account.
 * That account is null when none is active.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public final class SignUpUrlFunction extends BrowserFunction {
	
    public SignUpUrlFunction(Browser browser) {
        super(browser, "_getSignUPUrl");
    }

    @Override
    public final Object function(final Object[] args) {
    	SyncService syncService = ServiceFactory.getInstance().getSyncService();
    	CloudAccount account = syncService.findActiveCloudAccount();
    	String url = CaptureLimits.buildLoginUrl(account);
    	// A null url becomes an empty string, so the page always receives a string.
    	return (url != null) ? url : "";
    }
}
