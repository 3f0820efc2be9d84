package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.widgets.Display;

/**
 * Starts the sync button animation for the given display.
 */
final class DisplayTask implements Runnable {

    private SyncButtonManager owner;

    private final Display display;

    DisplayTask(SyncButtonManager owner, Display display) {

        this.owner = owner;
        this.display = display;
    }

    /**
     * Must run on the UI thread because the animation touches the toolbar item.
     */
    @Override
    public final void run() {

        owner.startSyncAnimation(display);
    }
}
