package com.taldelin.dralevia.core.service;

/**
 * The right to run one sync at a time. A lease is valid from {@link SyncService#requestSyncLease()}
 * until {@link SyncService#releaseSyncLease(SyncLease)}.
 */
public final class SyncLease {

    /**
     * volatile, so invalidate on one thread is seen on all; nothing sets it back to true.
     */
    private volatile boolean valid = true;

    public boolean isValid() {
        return valid;
    }

    /** Ends the lease; the sync service calls this when the lease is released. */
    public void invalidate() {
        valid = false;
    }
}
