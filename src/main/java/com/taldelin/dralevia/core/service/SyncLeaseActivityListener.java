package com.taldelin.dralevia.core.service;

/** Told when the sync lease is obtained and released. */
public interface SyncLeaseActivityListener {

    void onLeaseObtained();

    /**
     * Only the release passes the lease; obtaining passes nothing.
     */
    void onLeaseReleased(SyncLease syncLease);
}
