package com.taldelin.dralevia.sync.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.sync.SyncKind;
import com.taldelin.dralevia.core.sync.SyncType;

/**
 * What one sync run works with: the account, the lease that lets it run, a progress monitor, and the
 * type, direction and kind of the run. The context belongs to the thread that made it
 * ({@link #initialize}); a task that runs it on another thread calls {@link #reHome()} first, and
 * {@link #reset()} ends it on the current thread.
 */
public final class SyncContext {

    /**
     * A ThreadLocal keeps its value until remove(). A pooled thread that skips reset() would carry
     * this run's context into its next task.
     */
    private static final ThreadLocal<SyncContext> CURRENT = new ThreadLocal<SyncContext>();

    private final CloudAccount account;
    private final SyncLease lease;
    private final IProgressMonitor monitor;
    private final SyncType syncType;
    private final SyncDirection syncDirection;
    private final SyncKind syncKind;

    private SyncContext(CloudAccount account, SyncLease lease, IProgressMonitor monitor, SyncType syncType,
            SyncDirection syncDirection, SyncKind syncKind) {
        this.account = account;
        this.lease = lease;
        // The defaults leave only account and lease possibly null. With no monitor the run is
        // never cancelled, and it runs incremental, in both directions and optimized.
        this.monitor = monitor != null ? monitor : new NullProgressMonitor();
        this.syncType = syncType != null ? syncType : SyncType.INCREMENTAL;
        this.syncDirection = syncDirection != null ? syncDirection : SyncDirection.BOTH;
        this.syncKind = syncKind != null ? syncKind : SyncKind.OPTIMIZED;
    }

    /** Makes the context of a sync run and makes it the current one of this thread. */
    public static SyncContext initialize(CloudAccount account, SyncLease lease, IProgressMonitor monitor, SyncType syncType,
            SyncDirection syncDirection, SyncKind syncKind) {
        SyncContext context = new SyncContext(account, lease, monitor, syncType, syncDirection, syncKind);
        // Replaces any context this thread held before.
        CURRENT.set(context);
        return context;
    }

    /** The context of the sync running on this thread, or null. */
    public static SyncContext current() {
        return CURRENT.get();
    }

    /** Ends the context of this thread. */
    public static void reset() {
        CURRENT.remove();
    }

    /** Makes this context the current one of the calling thread. */
    public void reHome() {
        // The same object is now shared. The thread that made it keeps it as its current context
        // until that thread calls reset().
        CURRENT.set(this);
    }

    public CloudAccount getAccount() {
        return account;
    }

    public SyncLease getLease() {
        return lease;
    }

    public IProgressMonitor getMonitor() {
        return monitor;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    public SyncDirection getSyncDirection() {
        return syncDirection;
    }

    public SyncKind getSyncKind() {
        return syncKind;
    }

    /** True while the run may go on: its lease is valid and nobody cancelled it. */
    public boolean isActive() {
        // A null lease never expires, so only the monitor can stop such a run.
        return (lease == null || lease.isValid()) && !monitor.isCanceled();
    }
}
