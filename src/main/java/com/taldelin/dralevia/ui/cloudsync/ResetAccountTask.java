/*
 * Runnable that the periodic sync runs through syncExec when login fails with an invalid account
 * salt. Once it holds a sync lease, it deletes the active cloud account from the service and opens
 * the sync dialog in configure mode with that lease.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.support2.EditorManager;

/**
 * Deletes the active cloud account and reopens sync configuration from the UI thread.
 */
final class ResetAccountTask implements Runnable {

    private SyncTimerTask owner;

    private final SyncService service;

    ResetAccountTask(SyncTimerTask owner, SyncService service) {

        this.owner = owner;
        this.service = service;
    }

    @Override
    public final void run() {

        SyncLease lease = service.requestSyncLease();
        if (lease != null) {
            CloudAccount memoryAccount = service.findActiveCloudAccount();
            service.deleteCloudAccount(memoryAccount);
            EditorManager.getInstance().showSyncDialog(DialogMode.CONFIGURE, null, lease, false, null);
        }
    }
}
