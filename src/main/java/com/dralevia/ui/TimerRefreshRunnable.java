package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.EditorManager;

/**
 * Refreshes the store views on the UI thread.
 */
class TimerRefreshRunnable implements Runnable {
	private HourlyMaintenanceTask owner;

	TimerRefreshRunnable(HourlyMaintenanceTask master) {
		owner = master;
	}

	@Override
	public void run() {
		// Must run on the UI thread; HourlyMaintenanceTask delivers it through syncExec.
		EditorManager.getInstance();
		EditorManager.refreshStoreViews();
	}
}
