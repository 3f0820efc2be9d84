/*
 * Restores from the cloud by running RestoreCloudHandler.prepareRestore, then deleting datastore
 * content, board content and every cloud account through the sync service, in that order, and
 * finally refreshing the views on the UI thread.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class RestoreCloudTask implements IRunnableWithProgress {
	public void run(IProgressMonitor monitor) {
		boolean restored = false;
		try {
			monitor.beginTask("", -1);
			monitor.setTaskName("Preparing for restore");
			RestoreCloudHandler.prepareRestore();

			SyncService syncService = ServiceFactory.getInstance().getSyncService();
			syncService.deleteDatastoreContent();
			syncService.deletePinterestBoardsContent();
			syncService.deleteAllCloudAccounts();
			restored = true;

			Display.getDefault().syncExec(new RefreshAfterRestoreRunnable(this));
			monitor.done();
		} catch (Exception el) {
			// Severity 4 is IStatus.ERROR; each failure is logged through the handler's log before
			// the flag decides whether to rethrow.
			Status status = new Status(4, "com.taldelin.dralevia.ui", el.getMessage(),
					el);
			RestoreCloudHandler.log.log(status);
			// Only a failed restore step is passed on; a failed refresh of the views is just logged.
			if (!restored) {
				throw new RuntimeException(el);
			}
		}
	}
}
