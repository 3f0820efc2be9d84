package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.SyncResult;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.sync.SyncKind;
import com.taldelin.dralevia.core.sync.SyncType;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Run under the progress dialog of the cloud sync dialog: downloads the recipes of the cloud account into this computer (an incremental sync downwards; the first one replaces the local recipes), under the dialog's sync lease.
 * The result, or the error that stopped it, is read after the run.
 */
final class DownSyncTask implements IRunnableWithProgress {

	private final CloudSyncDialog page;

	private final SyncService syncService;

	private final CloudAccount account;

	/**
	 * Stays null when the sync threw.
	 */
	private SyncResult result;

	private Throwable error;

	DownSyncTask(CloudSyncDialog page, SyncService syncService, CloudAccount account) {
		this.page = page;
		this.syncService = syncService;
		this.account = account;
	}

	public void run(IProgressMonitor monitor) {
		try {
			SyncContext context = SyncContext.initialize(account, page.syncLease, monitor, SyncType.INCREMENTAL,
					SyncDirection.DOWN, SyncKind.OPTIMIZED);
			result = syncService.incrementalSync(context);
		} catch (Throwable t) {
			error = t;
		} finally {
			// Runs after a failure too, so that no context stays set and the progress dialog
			// always ends.
			SyncContext.reset();
			monitor.done();
		}
	}

	SyncResult getResult() {
		return result;
	}

	Throwable getError() {
		return error;
	}
}
