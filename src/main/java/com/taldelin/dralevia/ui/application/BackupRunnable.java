package com.taldelin.dralevia.ui.application;

import com.dralevia.ui.BackupManager;

/**
 * Makes the automatic backup taken before the database is optimized, on the UI thread.
 */
class BackupRunnable implements Runnable {

	private final ApplicationWorkbenchAdvisor advisor;
	/**
	 * Handed unchanged to BackupManager.backup as the backup target.
	 */
	private final String backupPath;

	BackupRunnable(ApplicationWorkbenchAdvisor advisor, String backupPath) {
		this.advisor = advisor;
		this.backupPath = backupPath;
	}

	@Override
	public void run() {
		// No completion notice and not a manual backup, as in DatabaseOptimizeRunnable.
		BackupManager.getInstance().backup(backupPath, false, false);
	}
}
