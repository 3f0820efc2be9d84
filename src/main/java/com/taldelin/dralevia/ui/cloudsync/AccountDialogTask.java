/*
 * Runnable that opens the cloud account dialog for the given account, parented on the active
 * workbench window's shell. The owning dialog reference is stored, but only the account is passed
 * to the new dialog.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.CloudAccountDialog2;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the cloud account dialog from the UI thread.
 */
final class AccountDialogTask implements Runnable {

    private CloudSyncDialog owner;

    private final CloudAccount account;

    AccountDialogTask(CloudSyncDialog owner, CloudAccount account) {

        this.owner = owner;
        this.account = account;
    }

    @Override
    public final void run() {

        Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        CloudAccountDialog2 dialog = new CloudAccountDialog2(parent, account);
        dialog.open();
    }
}
