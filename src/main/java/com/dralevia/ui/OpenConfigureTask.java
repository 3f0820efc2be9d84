/*
 * Runs on the UI thread after a successful login. It opens the sync dialog in configure mode with
 * the same lease, parented to the password dialog's shell, then closes the password dialog without
 * releasing the lease.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.support2.EditorManager;

class OpenConfigureTask implements Runnable {

	private LoginThread loginThread;

	OpenConfigureTask(LoginThread loginThread) {
		this.loginThread = loginThread;
	}

	@Override
	public void run() {
		EditorManager.getInstance().showSyncDialog(DialogMode.CONFIGURE, null,
				loginThread.dialog.syncLease, false, loginThread.dialog.getShell());
		loginThread.dialog.close();
	}

}
