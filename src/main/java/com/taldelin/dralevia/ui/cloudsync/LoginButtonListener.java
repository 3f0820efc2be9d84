package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.client.AccountServiceResponseKey;
import com.taldelin.dralevia.sync.client.IncorrectPasswordException;
import com.taldelin.dralevia.sync.client.InvalidAccountSaltException;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.commands.RestoreCloudHandler;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.dralevia.ui.Dialogs;

import java.sql.SQLException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Save on the login panel: logs in with the entered address and password. When this computer
 * synced the account before, or made the account's first upload (or the cloud holds nothing yet)
 * and no restore from the cloud ran since, the local recipes are uploaded ({@link CloudSyncDialog#signIn});
 * otherwise the dialog offers to download the account's recipes into this computer
 * ({@link CloudSyncDialog#startInitialDownSync()}), as after a restore.
 */
final class LoginButtonListener extends SelectionAdapter {
	private CloudSyncDialog page;

	LoginButtonListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void widgetSelected(final SelectionEvent se) {
		final String email = CloudSyncDialog.removeWhitespace(page.emailText.getText());
		final String password = page.passwordText.getText();
		final boolean autoSync = page.autoSyncButton.getSelection();
		// The address is checked first, so with both fields empty the invalid-address message
		// shows.
		if (email.isEmpty() || password.isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("error"),
					AppMessages.getMessage(email.isEmpty() ? "invalid.email" : "password.empty"), null);
			return;
		}
		// The address and password are kept before the login, so the panels that follow (inactive
		// account, upload) have them even when the login fails.
		page.accountEmail = email;
		page.accountPassword = password;

		final SyncService syncService = ServiceFactory.getInstance().getSyncService();
		CloudAccount account;
		try {
			try {
				account = syncService.login(email, password, autoSync);
			} catch (InvalidAccountSaltException changed) {
				// The password was changed elsewhere since this computer stored it: take the
				// entered one as the new password.
				account = syncService.findCloudAccount(email);
				account.setPasswordPlainText(password);
				account.setAutoSync(autoSync);
				// A refused password update counts as a wrong password.
				if (!syncService.updatePassword(account)) {
					throw new IncorrectPasswordException(null);
				}
				// The account is reloaded to get its state as stored after the update.
				account = syncService.findCloudAccount(email);
			}
		} catch (SQLException err) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("error"), err.getMessage(), null);
			return;
		} catch (DraleviaServiceException err) {
			CloudSyncDialog.clearChildren(page.contentComposite);
			// Only an inactive account gets its own panel. A token mismatch is shown as a bad
			// password, and any other key shows the server's message.
			final AccountServiceResponseKey key = AccountServiceResponseKey.fromString(err.key());
			if (key == AccountServiceResponseKey.AUTHENTICATION_ACCOUNT_INACTIVE) {
				page.createAccountInactivePanel(page.contentComposite);
			} else {
				page.createMessagePanel(page.contentComposite, AppMessages.getMessage("save.config.error.title"),
						key == AccountServiceResponseKey.AUTHENTICATION_TOKEN_MISMATCH ? AppMessages.getMessage("bad.password.error.msg")
								: err.getMessage(), ButtonMessages.getMessage("cancel"));
			}
			page.contentComposite.layout(true, true);
			return;
		}
		// && binds tighter than ||. The recipes are uploaded when no account is stored, when the
		// account synced before, or when this computer made the first upload and no cloud restore
		// is pending.
		if (account == null || account.getLastSyncTimestamp() != null
				|| account.isOriginatingDevice() && !RestoreCloudHandler.isRestorePending()) {
			page.signIn(email, password, autoSync);
			return;
		}
		// In every other case the download offer is shown, and the download replaces the local
		// recipes.
		CloudSyncDialog.clearChildren(page.contentComposite);
		page.createContinuePanel(page.contentComposite, AppMessages.getMessage("synchronizing.with.cloud.account.down.syncing"),
				AppMessages.getMessage("restore.cloud.msg"), new DownSyncStartListener(page));
		page.contentComposite.layout(true, true);
		page.getShell().pack(true);
	}

	/** Continue on the download offer: runs the initial down-sync. */
	static final class DownSyncStartListener extends SelectionAdapter {
		private final CloudSyncDialog page;

		DownSyncStartListener(CloudSyncDialog page) {
			this.page = page;
		}

		public final void widgetSelected(final SelectionEvent se) {
			page.startInitialDownSync();
		}
	}
}
