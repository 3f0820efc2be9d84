/*
 * Checks, off the UI thread, how long ago the given cloud account's email was last verified. When
 * the stored value is over 180, it waits on the UI thread for an update prompt and then records a
 * new verification date.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;

import org.eclipse.swt.widgets.Display;

final class CloudVerifyThread extends Thread
{
    StartupController controller;
    private final CloudAccount account;

    CloudVerifyThread(StartupController controller, final CloudAccount account)
    {
        super();
        this.controller = controller;
        this.account = account;
    }

    @Override
    public final void run()
    {
        final SyncService ss = ServiceFactory.getInstance().getSyncService();
        final int days = ss.getEmailLastVerifyDate(account);
        // The test is strictly greater than: 181 prompts the user and 180 does not.
        if (days > 180)
        {
            Display.getDefault().syncExec(new EmailUpdatePrompt(this, account));
            // This runs only after syncExec returns, so the date is written once the prompt has
            // closed.
            ServiceFactory.getInstance().getSyncService().updateEmailLastVerifyDate(account);
        }
    }
}
