/*
 * Runs on the UI thread to close the owner's update dialog, clear its reference, mark the update
 * done and drop the cloud-invite flag if that invite was shown.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

final class CloseDialogRunnable implements Runnable {

    private PluginUpdater owner;

    CloseDialogRunnable(PluginUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // With no dialog open this does nothing, so a repeated close leaves updateDone unchanged.
        if (owner.dialog == null) {
            return;
        }

        owner.dialog.disposeShell();
        owner.dialog = null;

        PluginUpdater.updateDone = true;
        if (ApplicationWorkbenchAdvisor.cloudInviteShown) {
            FeatureUtil.deleteFlag("cloudinviteflag");
        }
    }
}
