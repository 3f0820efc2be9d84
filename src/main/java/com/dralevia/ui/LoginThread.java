/*
 * A background thread that logs in with the typed password. On success it stores the password and
 * phone number on the dialog's account, saves the account with the avatar URL preference, and
 * opens the configure dialog. All UI work goes through Display.syncExec, so this thread waits for
 * each task to finish.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class LoginThread extends Thread {

	CloudAccountDialog dialog;
	private final String password;
	private final Shell shell;

	LoginThread(CloudAccountDialog dialog, String password, Shell shell) {
		this.dialog = dialog;
		this.password = password;
		this.shell = shell;
	}

	@Override
	public void run() {
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		try {
			CloudAccount verifiedAccount = syncService.login(dialog.account.getEmailAddress(),
					password, dialog.account.isAutoSync());

			// This line is reached only if login returned without throwing, so a rejected password
			// is never stored.
			dialog.account.setPasswordPlainText(password);

			// get the phone number too
			String phoneNumber = syncService.getPhoneNumber(verifiedAccount);
			dialog.account.setPhoneNumber(phoneNumber);

			IPreferenceStore pStore = PlatformUI.getPreferenceStore();
			syncService.updateAccount(dialog.account, pStore.getString("cloud.avatar.url"));

			Display.getDefault().syncExec(new OpenConfigureTask(this));
		}
		catch (final Exception e) {
			e.printStackTrace();
			Display.getDefault().syncExec(new ShowLoginErrorTask(this, e));
		}
		finally {
			// Because syncExec blocks, this runs after the configure or error task has finished,
			// and the cursor is reset in both cases.
			Display.getDefault().syncExec(new ResetCursorTask(this, shell));
		}
	}

}
