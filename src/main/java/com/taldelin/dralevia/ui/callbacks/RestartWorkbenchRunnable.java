/*
 * Restarts the workbench on the UI thread; UpdateJob posts it when an update left a restart
 * pending.
 */
package com.taldelin.dralevia.ui.callbacks;

import org.eclipse.ui.PlatformUI;

final class RestartWorkbenchRunnable implements Runnable {

    private UpdateJob owner;

    RestartWorkbenchRunnable(UpdateJob owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PlatformUI.getWorkbench().restart();
    }
}
