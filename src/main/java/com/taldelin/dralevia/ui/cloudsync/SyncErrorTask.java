/*
 * Runnable that the periodic sync runs through syncExec for a failed sync when failures are
 * reported. It shows a message box titled by cloud.sync.error, with the result's normalized
 * message and an information icon.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.SyncResult;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;

/**
 * Reports sync failures to the user on the UI thread.
 */
final class SyncErrorTask implements Runnable {

    private SyncTimerTask owner;

    private final SyncResult result;

    SyncErrorTask(SyncTimerTask owner, SyncResult result) {

        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {

        Dialogs.getInstance().showMessageBox(AppMessages.getMessage("cloud.sync.error"), result.normalizedMessage(),
                SWT.ICON_INFORMATION);
    }
}
