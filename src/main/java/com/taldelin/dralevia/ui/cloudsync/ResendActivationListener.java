/*
 * Picks the address from the dialog or else from the active stored account, asks the sync service
 * to resend, and replaces the panel with a success or an error panel.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

/**
 * "Resend activation notice" on the inactive-account panel: asks the cloud server to send the
 * activation e-mail again and shows whether it did.
 */
final class ResendActivationListener implements IHyperlinkListener {
	private CloudSyncDialog page;

	ResendActivationListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void linkEntered(final HyperlinkEvent e) {
	}

	public final void linkExited(final HyperlinkEvent e) {
	}

	public final void linkActivated(final HyperlinkEvent e) {
		final SyncService syncService = ServiceFactory.getInstance().getSyncService();
		String email = page.accountEmail;
		// When the dialog holds no address, the active stored account supplies it; with neither,
		// email stays null.
		if (email == null || email.isEmpty()) {
			final CloudAccount active = syncService.findActiveCloudAccount();
			email = active == null ? null : active.getEmailAddress();
		}
		// A null address skips the request and counts as a failure, so the error panel is shown.
		final boolean sent = email != null && syncService.resendActivationNotice(email);
		CloudSyncDialog.clearChildren(page.contentComposite);
		if (sent) {
			page.createResendSuccessPanel(page.contentComposite);
		} else {
			page.createResendErrorPanel(page.contentComposite);
		}
		page.contentComposite.layout(true, true);
	}
}
