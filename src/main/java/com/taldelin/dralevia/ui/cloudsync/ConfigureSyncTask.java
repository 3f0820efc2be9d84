/*
 * Runnable that the periodic sync runs through Display.syncExec when login reports a wrong
 * password. It requests a sync lease, and only if one is granted does it open the sync dialog in
 * configure mode with that lease.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.ui.support2.EditorManager;

/**
 * Opens sync configuration from the UI thread when stored credentials fail.
 */
final class ConfigureSyncTask implements Runnable {

    private SyncTimerTask owner;

    private final SyncService service;

    ConfigureSyncTask(SyncTimerTask owner, SyncService service) {

        this.owner = owner;
        this.service = service;
    }

    @Override
    public final void run() {

        SyncLease lease = service.requestSyncLease();
        if (lease != null) {
            EditorManager.getInstance().showSyncDialog(DialogMode.CONFIGURE, null, lease, false, null);
        }
    }
}
