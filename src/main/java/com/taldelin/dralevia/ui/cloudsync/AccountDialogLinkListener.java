/*
 * When the hyperlink is activated, opens the change-email dialog for the active cloud account. The
 * account is then looked up again so that the CloudSyncDialog's stored address and its email field
 * show whatever address the service reports afterwards. Hover enter and exit events are ignored.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.ChangeEmailDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

final class AccountDialogLinkListener implements IHyperlinkListener {
	private CloudSyncDialog page;

	AccountDialogLinkListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void linkEntered(final HyperlinkEvent event) {
	}

	public final void linkExited(final HyperlinkEvent event) {
	}

	public final void linkActivated(final HyperlinkEvent event) {
		final SyncService ss = ServiceFactory.getInstance().getSyncService();
		final CloudAccount ca = ss.findActiveCloudAccount();

		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		final ChangeEmailDialog ced = new ChangeEmailDialog(shell, ca);
		ced.open();
		// Refresh the email address stored for this page
		final CloudAccount cloudAcc = ss.findActiveCloudAccount();
		page.accountEmail = cloudAcc.getEmailAddress();
		// The email field may never have been created, or may already be disposed after the
		// content was rebuilt.
		if (page.emailText != null && !page.emailText.isDisposed()) {
			page.emailText.setText(cloudAcc.getEmailAddress());
		}
	}
}
