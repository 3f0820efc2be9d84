/*
 * JFace action that copies the bookshelf view's selected menus by handing the work to a cursor
 * runnable, which runs under a busy indicator.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

class AddMenuAction extends Action {
    BookshelfView view;

    /**
     * Constructor
     */
    AddMenuAction(final BookshelfView view) {
        this.view = view;
    }

    /**
     * Adds the selected menus under a busy indicator.
     */
    public void run() {
        AddMenuCursorRunnable cursorRunnable = new AddMenuCursorRunnable(this);
        // showWhile runs the runnable on the calling thread and returns only after the copy has
        // finished.
        BusyIndicator.showWhile(Display.getCurrent(), cursorRunnable);
    }
}
