/*
 * Shows the phone number dialog for a cloud account on the UI thread, then records that the
 * account has been prompted.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.PhoneNumberDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class PhonePromptRunnable implements Runnable {
    private PhonePromptThread parent;
    private final CloudAccount account;
    private final SyncService syncService;

    PhonePromptRunnable(PhonePromptThread parent, CloudAccount account, SyncService syncService) {
        this.parent = parent;
        this.account = account;
        this.syncService = syncService;
    }

    @Override
    public void run() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        PhoneNumberDialog dialog = new PhoneNumberDialog(shell, account);
        dialog.open();
        // The flag is stored whatever the dialog returned, so PhonePromptThread will not prompt
        // this account again.
        syncService.setHasBeenPromptedForPhoneNumber(account, true);
    }
}
