/*
 * After a cloud restore, refreshes the sync UI controller and then the bookshelf view's viewer;
 * RestoreCloudTask runs it on the UI thread through syncExec.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.cloudsync.SyncUiController;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

class RefreshAfterRestoreRunnable implements Runnable {
	RefreshAfterRestoreRunnable(final RestoreCloudTask p) {
		this.owner = p;
	}

	@Override
	public void run() {
		SyncUiController.getInstance().refresh(true);

		PerspectiveManager.getBookshelfView().getViewer().refresh();
	}

	private RestoreCloudTask owner;
}
