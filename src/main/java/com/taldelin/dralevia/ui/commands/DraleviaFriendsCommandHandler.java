/*
 * Opens the friends page for the active cloud account. Without an account it tells the user and
 * opens the sync dialog in create mode. With an account it builds the page URL from an app session
 * id when one exists, opens or reuses a browser page for it, and builds an AccountIdFunction on
 * that page's browser. It then starts a PhonePromptThread. If the "srecipe" flag does not exist
 * and the recipe service reports no shared recipe, it shows a notice and creates the flag.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.RssPinnable;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.webux.browser.AccountIdFunction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Handler for go to Dralevia Friends.
 */
public class DraleviaFriendsCommandHandler extends AbstractHandler {

    /**
     * the constructor
     */
    public DraleviaFriendsCommandHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) {
        //check for any cloud accounts
        SyncService ss = ServiceFactory.getInstance().getSyncService();
        CloudAccount account = ss.findActiveCloudAccount();
        if (account == null) {
            Dialogs.getInstance().showInfo(
                    AppMessages.getMessage("dralevia.friends.no.cloud.account.title"),
                    AppMessages.getMessage("dralevia.friends.no.cloud.account.msg"), null);
            //if not show dialog and exit handler
            SyncLease lease = ss.requestSyncLease();
            EditorManager.getInstance().showSyncDialog(DialogMode.CREATE, null, lease, false, null);
            return null;
        } else {
            //if present, open the friends page; without a session fall back to the app's start page
            String sessionId =
                    ServiceFactory.getInstance().getSocialService().getAppSessionId(account);
            String myfUrl = null;
            // Without a session id the general social app URL is used; otherwise the URL is built
            // from the session.
            if (sessionId == null) {
                myfUrl = ServiceFactory.getInstance().getSocialService().getSocialAppUrl();
            }
            else {
                myfUrl =
                        ServiceFactory.getInstance().getSocialService()
                                .getMyFriendsSessionUrl(sessionId);
            }

            EditorManager.getInstance();
            RssPinnable page = EditorManager.findOrOpenBrowserPage(myfUrl);
            if (page != null) {
                // The new object is not stored; it is only built against the opened page's
                // browser, and skipped when no page was returned.
                new AccountIdFunction(page.getBrowser());
            }
        }

        PhonePromptThread job = new PhonePromptThread(this);
        job.start();

        //check for a shared-recipe stored
        if (FeatureUtil.flagExists("srecipe")) return null;
        RecipeService rs = ServiceFactory.getInstance().getRecipeService();
        boolean hasShared = rs.hasSharedRecipe();
        if (!hasShared) {
            Image icon = PluginActivator.getDefault().getImage("dralevia_friends");
            Dialogs.getInstance().showInfo(
                    AppMessages.getMessage("dralevia.friends.no.shared.recipe.title"),
                    AppMessages.getMessage("dralevia.friends.no.shared.recipe.msg"), icon);
            FeatureUtil.createFlag("srecipe");
        }
        return null;
    }

}
