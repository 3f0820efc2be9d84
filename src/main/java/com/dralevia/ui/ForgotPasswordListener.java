/*
 * A hyperlink handler that asks the sync service to send a password change notice to the dialog
 * account's email address, then reports the outcome in an info message. The request runs inside
 * the event callback, so the UI thread waits for it.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.client.AccountServiceResponseKey;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

class ForgotPasswordListener implements IHyperlinkListener {

	private CloudAccountDialog dialog;

	ForgotPasswordListener(CloudAccountDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void linkActivated(final HyperlinkEvent event) {

		final SyncService syncService = ServiceFactory.getInstance().getSyncService();
		final AccountServiceResponseKey responseKey = syncService.sendPwordChangeNotice(dialog.account.getEmailAddress());
		// Only these three response keys get a message; any other key, including null, shows
		// nothing.
		if (responseKey == AccountServiceResponseKey.CHANGE_PASSWORD_EMAIL_SENT) {
			NotificationService.getInstance().showInfo(AppMessages.getMessage("change.password.email.sent"),
					AppMessages.getMessage("change.password.email.msg"), null);
		}
		else if (responseKey == AccountServiceResponseKey.ACCOUNT_NOT_FOUND_FOR_EMAIL) {
			NotificationService.getInstance().showInfo(AppMessages.getMessage("change.password.email.error"),
					AppMessages.getMessage("change.password.email.sent"), null);

		}
		else if (responseKey == AccountServiceResponseKey.CHANGE_PASSWORD_EMAIL_SEND_ERROR) {
			NotificationService.getInstance().showInfo(AppMessages.getMessage("change.password.email.error"),
					AppMessages.getMessage("change.password.email.error.msg"), null);
		}
	}

	/**
	 * Hover events need no action; only activation does anything.
	 */
	@Override
	public void linkEntered(final HyperlinkEvent event) {
	}

	@Override
	public void linkExited(final HyperlinkEvent event) {
	}

}
