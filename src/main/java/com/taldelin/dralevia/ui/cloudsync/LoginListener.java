package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.sync.model.CloudAccount;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Continue on the upload panel: signs in with the address and password of the dialog (the account
 * just created or shown) and uploads the recipes of this computer.
 */
final class LoginListener extends SelectionAdapter {
	private CloudSyncDialog page;

	LoginListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void widgetSelected(final SelectionEvent se) {
		final CloudAccount stored = ServiceFactory.getInstance().getSyncService().findCloudAccount(page.accountEmail);
		// An account that isn't stored syncs automatically. Otherwise the stored choice is kept.
		final boolean autoSync = stored == null || stored.isAutoSync().booleanValue();
		// The address and password come from the sign-up or login panel shown before.
		page.signIn(page.accountEmail, page.accountPassword, autoSync);
	}
}
