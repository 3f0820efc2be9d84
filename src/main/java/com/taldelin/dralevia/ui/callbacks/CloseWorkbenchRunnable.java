/*
 * Closes the whole workbench; PluginUpdater posts it through syncExec so the close happens on the
 * UI thread.
 */
package com.taldelin.dralevia.ui.callbacks;

import org.eclipse.ui.PlatformUI;

final class CloseWorkbenchRunnable implements Runnable {

    private PluginUpdater owner;

    CloseWorkbenchRunnable(PluginUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PlatformUI.getWorkbench().close();
    }
}
