/*
 * Opens the update progress dialog over the active workbench window on the UI thread and stores it
 * in the owner, where the download code and CloseDialogRunnable find it.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.dralevia.ui.AutoUpdateDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class ShowDialogRunnable implements Runnable {

    private PluginUpdater owner;

    ShowDialogRunnable(PluginUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Assigned before open, so dialog is already set while open runs.
        owner.dialog = new AutoUpdateDialog(shell, owner);
        owner.dialog.open();
        if (ApplicationWorkbenchAdvisor.cloudInviteShown) {
            FeatureUtil.deleteFlag("cloudinviteflag");
        }
    }
}
