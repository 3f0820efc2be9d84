package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the current selection into the shared descriptor list, showing a busy cursor meanwhile.
 */
class ReloadAction extends Action {
    BookshelfView view;

    /**
     * Constructor
     */
    ReloadAction(final BookshelfView view) {
        this.view = view;
    }

    /**
     * Collects the selected descriptors into the shared list under a busy indicator.
     */
    public void run() {
        ReloadCursorRunnable crCursor = new ReloadCursorRunnable(this);
        // Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
        BusyIndicator.showWhile(Display.getCurrent(), crCursor);
    }
}
