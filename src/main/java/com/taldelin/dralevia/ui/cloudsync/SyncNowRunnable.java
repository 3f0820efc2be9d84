/*
 * Runnable that, when run, asks the StartupController singleton to update themes with false and
 * true as its two flags, leaving the given dialog untouched.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.ui.support2.StartupController;

final class SyncNowRunnable implements Runnable {
	private CloudSyncDialog page;

	SyncNowRunnable(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	@Override
	public final void run() {
		StartupController.getInstance().updateThemes(false, true);
	}
}
