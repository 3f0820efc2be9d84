/*
 * Builds a context for an incremental, optimized downward sync of the active account, with no
 * lease or monitor, and passes it to the dialog's media scheduler; when no account is active, only
 * the close and refresh happen.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.sync.SyncKind;
import com.taldelin.dralevia.core.sync.SyncType;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * OK after the recipes were downloaded: schedules the background sync of the pictures, closes the
 * dialog and refreshes the views and editors.
 */
final class DownSyncFinishedListener extends SelectionAdapter {
	private CloudSyncDialog page;

	DownSyncFinishedListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void widgetSelected(final SelectionEvent se) {
		final CloudAccount account = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		if (account != null) {
			// The context only carries the account and settings: it is reset right away, and the
			// scheduled task copies them into its own run under a fresh lease.
			final SyncContext context = SyncContext.initialize(account, null, null, SyncType.INCREMENTAL,
					SyncDirection.DOWN, SyncKind.OPTIMIZED);
			SyncContext.reset();
			page.scheduleMediaSync(context);
		}
		page.close();
		SyncUiController.getInstance().refresh(false);
	}
}
