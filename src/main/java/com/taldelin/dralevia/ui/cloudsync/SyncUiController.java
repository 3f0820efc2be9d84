package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.widgets.Display;

/**
 * Coordinates UI refresh, editor reset, and tree restoration after sync.
 */
public final class SyncUiController {

    /**
     * Lazily created on first call to getInstance and then reused for every later call.
     */
    private static SyncUiController instance = null;

    private SyncUiController() {

        // Private constructor so that it cannot be instantiated.
    }

    public static SyncUiController getInstance() {

        if (instance == null) {
            instance = new SyncUiController();
        }

        return instance;
    }

    /**
     * Blocks the calling thread until the editor reset has run on the UI thread.
     */
    public final void refresh(boolean showWelcome) {

        Display.getDefault().syncExec(new EditorOpenTask(this, showWelcome));
    }
}
