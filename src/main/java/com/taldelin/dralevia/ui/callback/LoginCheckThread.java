package com.taldelin.dralevia.ui.callback;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SocialService;
import com.taldelin.dralevia.sync.model.CloudAccount;

/**
 * 
 * Class that runs when the Pinterest window is displayed and marks the
 * Pinterest wizard as seen for the active cloud account.
 * 
 * 
 */
final class LoginCheckThread extends Thread {
    
    private PinterestLoginDialog dialog;

    /**
     * The dialog is kept but never read by run().
     */
    LoginCheckThread(final PinterestLoginDialog pDialog) {
        this.dialog = pDialog;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // With no active cloud account there is nothing to record, so the thread ends at once.
        CloudAccount account = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
        if (account == null) {
            return;
        }
        SocialService service = ServiceFactory.getInstance().getSocialService();
        // The flag is written only when it is not already set, so it is set once per account.
        if (!service.hasUserSeenPinterestWizard(account)) {
            service.userSeenPinterestWizard(account, true);
        }
    }

}
