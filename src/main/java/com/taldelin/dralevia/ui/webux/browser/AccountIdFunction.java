/*
 * Exposes a JavaScript function that lets the embedded page read the id of the active cloud
 * account, looked up through the sync service on every call.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Provide the active cloud account id to the host web page.
 */
public final class AccountIdFunction extends BrowserFunction {
    public AccountIdFunction(Browser browser) {
        super(browser, "_ckn_soc_getAccountId");
    }

    @Override
    public final Object function(final Object[] args) {
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		CloudAccount cloudAccount = syncService.findActiveCloudAccount();

        // The page receives null when no cloud account is active.
        return cloudAccount == null ? null : cloudAccount.getAccountId();
    }
}
