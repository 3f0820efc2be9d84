/*
 * Opens cloud account setup from a button click, but only after getting a sync lease from the sync
 * service. With a lease, the active account's password decides whether the account dialog or the
 * sync dialog in CONFIGURE mode opens. Without one, the user is told that a synchronization is
 * running.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.CloudAccountDialog;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles clicks to launch the Cloud Service dialog
 * 
 * 
 */
class CloudAccountListener extends SelectionAdapter {

	private CloudPreferencePage page;

	CloudAccountListener(CloudPreferencePage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent e) {
		SyncService service = ServiceFactory.getInstance().getSyncService();
		// A null lease is the "sync in progress" case handled by the final else branch.
		SyncLease syncLease = service.requestSyncLease();
		if (syncLease != null) {
			CloudAccount cloudAccount = service.findActiveCloudAccount();
			// An active account whose plain-text password equals either of two fixed strings goes
			// to the account dialog, and the preference shell is closed once open returns. Any
			// other case, including no active account, opens the sync dialog instead.
			if (cloudAccount != null && (cloudAccount.getPasswordPlainText().equals("PASSWORD_PLACEHOLDER_1") || cloudAccount.getPasswordPlainText().equals("PASSWORD_PLACEHOLDER_2"))) {
				CloudAccountDialog dialog = new CloudAccountDialog(page.getShell(), cloudAccount, syncLease);
				dialog.open();
				page.getShell().close();
			} else {
				EditorManager.getInstance().showSyncDialogWithOption(
						DialogMode.CONFIGURE, null, syncLease, false,
						page.getShell(), true);
			}
		} else {
			MessageDialog
					.openInformation(
							page.getShell(),
							"Sync In Progress",
							"Your Cook'n Cloud Account settings cannot be configured while a synchronization is in progress. Please wait until synchronization is complete to configure your account.");
		}
	}
}
