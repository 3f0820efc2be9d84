/*
 * A background thread that asks for a phone number at most once per active cloud account. It exits
 * when there is no active account or the account was already prompted; otherwise it runs
 * PhonePromptRunnable on the display thread.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;

import org.eclipse.swt.widgets.Display;

class PhonePromptThread extends Thread {
    private DraleviaFriendsCommandHandler parent;

    PhonePromptThread(DraleviaFriendsCommandHandler parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        SyncService syncService = ServiceFactory.getInstance().getSyncService();
        CloudAccount account = syncService.findActiveCloudAccount();
        if (account == null) {
            return;
        }

        // First-time logic: prompt for phone number once
        if (syncService.hasBeenPromptedForPhoneNumber(account)) {
            return;
        }
        // syncExec blocks this thread until the dialog has closed and the prompted flag is stored.
        Display.getDefault().syncExec(new PhonePromptRunnable(this, account, syncService));
    }
}
