/*
 * Records on a background thread, for the active cloud account, that the user has seen the
 * Pinterest wizard, so these service calls do not run on the thread that opened the dialog.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SocialService;
import com.taldelin.dralevia.sync.model.CloudAccount;

class PinterestWizardCheckThread extends Thread {

    private PinterestLoginDialog dialog = null;

    /**
     * @param pinterestLoginDialog
     */
    PinterestWizardCheckThread(PinterestLoginDialog pinterestLoginDialog) {
        this.dialog = pinterestLoginDialog;
    }

    public void run() {

        CloudAccount activeCloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();

        if (activeCloudAccount == null) {
            // With no active cloud account, nothing is recorded.
            return;
        }

        // remember that the user has seen the Pinterest wizard
        SocialService socialService = ServiceFactory.getInstance().getSocialService();

        // The flag is written only when it is not yet set, so repeated runs cause no extra writes.
        if (!socialService.hasUserSeenPinterestWizard(activeCloudAccount)) {
            socialService.userSeenPinterestWizard(activeCloudAccount, true);
        }
    }
}
