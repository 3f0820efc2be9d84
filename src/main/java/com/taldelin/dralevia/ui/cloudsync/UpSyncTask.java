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
 * Run under the progress dialog of the cloud sync dialog: uploads the recipes of this computer to the cloud account (an incremental sync upwards: everything changed since the last sync, all of it on the first), under the dialog's sync lease.
 * The result, or the error that stopped it, is read after the run.
 */
final class UpSyncTask implements IRunnableWithProgress {

	private final CloudSyncDialog page;

	private final SyncService syncService;

	private final CloudAccount account;

	/**
	 * A run sets at most one of result and error, and both stay null until run has returned.
	 */
	private SyncResult result;

	private Throwable error;

	UpSyncTask(CloudSyncDialog page, SyncService syncService, CloudAccount account) {
		this.page = page;
		this.syncService = syncService;
		this.account = account;
	}

	public void run(IProgressMonitor monitor) {
		try {
			SyncContext context = SyncContext.initialize(account, page.syncLease, monitor, SyncType.INCREMENTAL,
					SyncDirection.UP, SyncKind.OPTIMIZED);
			result = syncService.incrementalSync(context);
		} catch (Throwable t) {
			error = t;
		} finally {
			// Runs on success and on failure alike, so the context never outlives the run and the
			// monitor is always ended.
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
