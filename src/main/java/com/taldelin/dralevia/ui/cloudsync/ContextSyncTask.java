/*
 * One-shot timer task that runs a media-only background sync for a supplied SyncContext. run takes
 * a lease from the sync service, starts the sync button animation and rehomes the context. It then
 * runs the down and/or up media sync chosen by the context's direction. Next it resets
 * SyncContext, releases the lease and stops the animation. The outer finally always cancels the
 * timer and the task, so each instance runs its body at most once.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.SyncContext;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Shell;

/**
 * A background synchronization task associated with a timer.
 */
public final class ContextSyncTask extends TimerTask {

    private Shell shell = null;

    /** The timer that can be cancelled. */
    private Timer timer = null;

    private SyncContext context = null;

    private SyncLease lease = null;

    public ContextSyncTask(SyncContext context, Shell shell, Timer timer) {

        String name = Thread.currentThread().getName();
        this.context = context;
        this.shell = shell;
        this.timer = timer;
    }

    @Override
    public final void run() {

        SyncService service = ServiceFactory.getInstance().getSyncService();
        try {
            this.lease = service.requestSyncLease();
            // Without a lease, or with one that is not valid, nothing is synced, but the outer
            // finally still cancels the timer.
            if (lease != null && lease.isValid()) {
                try {
                    SyncButtonManager.getInstance().startAnimation();
                    this.context.reHome();
                    // BOTH runs the down-sync before the up-sync.
                    switch (context.getSyncDirection()) {
                        case BOTH:
                            service.mediaBackgroundDownSync(context);
                            service.mediaBackgroundUpSync(context);
                            break;
                        case DOWN:
                            service.mediaBackgroundDownSync(context);
                            break;
                        case UP:
                            service.mediaBackgroundUpSync(context);
                            break;
                    }
                } finally {
                    // Runs even when reHome or a sync call throws, so on that path too the lease
                    // is released and the animation stopped.
                    SyncContext.reset();
                    service.releaseSyncLease(this.lease);
                    this.lease = null;
                    SyncButtonManager.getInstance().stopAnimation();
                }
            }
        } finally {
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.cancel();
        }
    }

}
