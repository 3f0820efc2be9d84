/*
 * Runnable that calls the owning SyncButtonManager's resetSyncButton on whichever thread runs it.
 */
package com.taldelin.dralevia.ui.cloudsync;

/**
 * Restores the synchronize button.
 */
final class ShowTask implements Runnable {

    private SyncButtonManager owner;

    ShowTask(SyncButtonManager owner) {

        this.owner = owner;
    }

    @Override
    public final void run() {

        owner.resetSyncButton();
    }
}
