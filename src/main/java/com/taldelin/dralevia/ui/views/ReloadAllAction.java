/*
 * Runs a BusyCursorTask built from this action under a busy indicator.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

class ReloadAllAction extends Action {
    BookshelfView view;

    /**
     * Constructor
     */
    ReloadAllAction(final BookshelfView view) {
        this.view = view;
    }

    /**
     * Runs the task under a busy indicator.
     */
    public void run() {
        BusyCursorTask crCursor = new BusyCursorTask(this);
        // showWhile runs the task on the calling thread and returns only after the task finishes.
        BusyIndicator.showWhile(Display.getCurrent(), crCursor);
    }
}
