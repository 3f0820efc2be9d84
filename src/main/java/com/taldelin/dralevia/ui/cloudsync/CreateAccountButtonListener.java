/*
 * Reads the five fields of the sign-up panel and stops at the first failed check with an info
 * dialog; otherwise it builds a CloudAccount with auto-sync on and hands it to the sync service.
 * On a service error the dialog's content area is rebuilt as a message panel with a cancel button.
 * On success the inactive-account panel replaces the form and the shell is resized to fit it.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.dralevia.ui.Dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Create on the sign-up panel: checks the entries, registers the account with the cloud server
 * and shows that it must be activated from the e-mail the server sent. The address and password
 * are kept on the dialog for the first upload after the activation.
 */
final class CreateAccountButtonListener extends SelectionAdapter {
	private CloudSyncDialog page;

	CreateAccountButtonListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void widgetSelected(final SelectionEvent se) {
		// The names are trimmed and all whitespace is removed from the address, but the password
		// and its confirmation are taken exactly as typed, so spaces count in the match check.
		final String firstName = page.firstNameText.getText().trim();
		final String lastName = page.lastNameText.getText().trim();
		final String email = CloudSyncDialog.removeWhitespace(page.emailText.getText());
		final String password = page.passwordText.getText();
		final String confirm = page.confirmPasswordText.getText();

		String problem = null;
		if (firstName.isEmpty()) {
			problem = AppMessages.getMessage("first.name.empty.msg");
		} else if (lastName.isEmpty()) {
			problem = AppMessages.getMessage("last.name.empty.msg");
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			problem = AppMessages.getMessage("invalid.email");
		} else if (password.isEmpty()) {
			problem = AppMessages.getMessage("password.cannot.be.empty");
		} else if (!password.equals(confirm)) {
			problem = AppMessages.getMessage("password.confirm.mismatch");
		}
		if (problem != null) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("error"), problem, null);
			return;
		}
		// Checked only after the entries pass, so a form that would be rejected never reaches this
		// check; when it is false the method returns without a message of its own here.
		if (!page.isSyncAvailable()) {
			return;
		}

		final CloudAccount account = new CloudAccount();
		account.setFirstName(firstName);
		account.setLastName(lastName);
		account.setEmailAddress(email);
		account.setPasswordPlainText(password);
		account.setAutoSync(true);
		final SyncService syncService = ServiceFactory.getInstance().getSyncService();
		try {
			syncService.createAccount(account);
		} catch (DraleviaServiceException err) {
			CloudSyncDialog.clearChildren(page.contentComposite);
			page.createMessagePanel(page.contentComposite, AppMessages.getMessage("save.config.error.title"),
					err.getMessage(), ButtonMessages.getMessage("cancel"));
			page.contentComposite.layout();
			return;
		}
		// Set only after createAccount succeeded, so a failed registration leaves the earlier
		// values on the dialog; ActiveAccountLinkListener, LoginListener and
		// ResendActivationListener read these fields later.
		page.accountEmail = email;
		page.accountPassword = password;
		CloudSyncDialog.clearChildren(page.contentComposite);
		page.createAccountInactivePanel(page.contentComposite);
		page.contentComposite.layout(true, true);
		// Packing after the deep layout lets the shell shrink or grow to the new panel, while the
		// error path above only lays out.
		page.getShell().pack(true);
	}
}
