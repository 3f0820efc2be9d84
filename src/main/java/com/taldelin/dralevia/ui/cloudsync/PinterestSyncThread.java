/*
 * Background thread that runs a Pinterest board sync through PinterestImportController, passing
 * forceUpdate first and true for the other two arguments. Limit-exceeded and invalid-user
 * exceptions are caught and printed rather than ending the thread uncaught.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestLimitExceedException;
import com.dralevia.ui.PinterestImportController;

/**
 * Runs Pinterest board sync outside the main sync timer task.
 */
final class PinterestSyncThread extends Thread {

    private SyncTimerTask owner;

    private final boolean forceUpdate;

    PinterestSyncThread(SyncTimerTask owner, boolean forceUpdate) {
        super();
        this.owner = owner;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void run() {

        try {
            PinterestImportController.getInstance().syncPinterestBoards(forceUpdate, true, true);
        } catch (PinterestLimitExceedException pex) {
            pex.printStackTrace();
        } catch (PinterestInvalidUserException pex) {
            pex.printStackTrace();
        }
    }
}
