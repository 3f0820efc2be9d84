/*
 * Sets the owner's restartPending flag on the UI thread, but only while an update dialog is still
 * open.
 */
package com.taldelin.dralevia.ui.callbacks;

final class MarkRestartPendingRunnable implements Runnable {

    private PluginUpdater owner;

    MarkRestartPendingRunnable(PluginUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.dialog == null) {
            return;
        }

        owner.restartPending = true;
    }
}
