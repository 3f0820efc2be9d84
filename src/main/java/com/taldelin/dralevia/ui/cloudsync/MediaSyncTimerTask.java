/*
 * Runs on the Timer's thread, not the UI thread, so the sync button is driven only through
 * SyncButtonManager. The task copies the account, type, direction and kind of the given context
 * into a new context that carries the lease and a NullProgressMonitor. The outer finally cancels
 * both the timer and the task whatever happens, so each instance runs at most once.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.SyncContext;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * One background run of the picture sync after a sync from the cloud sync dialog: under a lease
 * of its own, downloads and/or uploads the pictures (as the context's direction says), then
 * cancels its timer.
 */
final class MediaSyncTimerTask extends TimerTask {

	private final SyncContext context;

	private final Shell shell;

	private final Timer timer;

	MediaSyncTimerTask(SyncContext context, Shell shell, Timer timer) {
		this.context = context;
		this.shell = shell;
		this.timer = timer;
	}

	@Override
	public final void run() {
		final SyncService service = ServiceFactory.getInstance().getSyncService();
		try {
			final SyncLease lease = service.requestSyncLease();
			// A missing or invalid lease, or a null context, ends the run before any sync or
			// animation; the lease is still handed back, so releaseSyncLease may be called with
			// null.
			if (lease == null || !lease.isValid() || context == null) {
				service.releaseSyncLease(lease);
				return;
			}
			try {
				SyncButtonManager.getInstance().startAnimation();
				final SyncContext run = SyncContext.initialize(context.getAccount(), lease, new NullProgressMonitor(),
						context.getSyncType(), context.getSyncDirection(), context.getSyncKind());
				switch (run.getSyncDirection()) {
				case DOWN:
					service.mediaBackgroundDownSync(run);
					break;
				case UP:
					service.mediaBackgroundUpSync(run);
					break;
				// Any direction other than DOWN or UP syncs both ways, downloading first.
				default:
					service.mediaBackgroundDownSync(run);
					service.mediaBackgroundUpSync(run);
					break;
				}
			} finally {
				// This runs even when a media sync throws, so the context is cleared, the lease is
				// returned and the count taken by startAnimation is given back.
				SyncContext.reset();
				service.releaseSyncLease(lease);
				SyncButtonManager.getInstance().stopAnimation();
			}
		} finally {
			if (timer != null) {
				timer.cancel();
			}
			cancel();
		}
	}
}
