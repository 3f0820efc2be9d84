/*
 * When the hyperlink is activated, takes the address typed in the dialog's email field and asks
 * the sync service to send a password change notice to it. The dialog's content area is then
 * replaced by a message panel for the outcome. Each branch clears the area, builds the panel and
 * calls layout, so that the new children are sized and shown. A response other than the three
 * handled keys leaves the content unchanged.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.client.AccountServiceResponseKey;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

final class PasswordChangeLinkListener implements IHyperlinkListener {
	private CloudSyncDialog page;

	PasswordChangeLinkListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void linkEntered(final HyperlinkEvent event) {
	}

	public final void linkExited(final HyperlinkEvent event) {
	}

	public final void linkActivated(final HyperlinkEvent event) {
		// Get email address from the field
		page.accountEmail = page.emailText.getText().trim();
		// Empty or whitespace-only input shows the error panel without contacting the service.
		if (page.accountEmail == null || page.accountEmail.isEmpty()) {
			// If no email entered, show an error panel
			page.clearContent(page.contentComposite);
			// This panel uses the same title, text and button as the account-not-found case below.
			page.createOkMessagePanel(page.contentComposite, AppMessages.getMessage("change.password.email.error"),
					AppMessages.getMessage("change.password.email.sent"), ButtonMessages.getMessage("cancel"));
			page.contentComposite.layout();
			return;
		}
		// Send password change email using the entered email
		final SyncService ss = ServiceFactory.getInstance().getSyncService();
		final AccountServiceResponseKey startErr = ss.sendPwordChangeNotice(page.accountEmail);
		// Response keys are compared by identity, which holds for enum constants.
		if (startErr == AccountServiceResponseKey.CHANGE_PASSWORD_EMAIL_SENT) {
			page.clearContent(page.contentComposite);
			page.createOkMessagePanel(page.contentComposite, AppMessages.getMessage("change.password.email.sent"),
					AppMessages.getMessage("change.password.email.msg"), ButtonMessages.getMessage("close"));
			page.contentComposite.layout();

		} else if (startErr == AccountServiceResponseKey.ACCOUNT_NOT_FOUND_FOR_EMAIL) {
			// The address is not linked to any account, so the same error panel as for empty input
			// is shown.
			page.clearContent(page.contentComposite);
			page.createOkMessagePanel(page.contentComposite, AppMessages.getMessage("change.password.email.error"),
					AppMessages.getMessage("change.password.email.sent"), ButtonMessages.getMessage("cancel"));
			page.contentComposite.layout();
		} else if (startErr == AccountServiceResponseKey.CHANGE_PASSWORD_EMAIL_SEND_ERROR) {
			// Sending failed, so a separate error text is shown with a cancel button.
			page.clearContent(page.contentComposite);
			page.createOkMessagePanel(page.contentComposite, AppMessages.getMessage("change.password.email.error"),
					AppMessages.getMessage("change.password.email.error.msg"), ButtonMessages.getMessage("cancel"));
			page.contentComposite.layout();
		}
	}
}
