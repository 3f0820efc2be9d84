package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Shows a placeholder message in the bookshelf view it is given.
 */
class PlaceholderAction extends Action {
    private BookshelfView view;

    PlaceholderAction(BookshelfView view) {
        this.view = view;
    }

    /**
     * Shows a placeholder message in the bookshelf view.
     */
    public void run() {
        view.showMessage("Need to Add infomation");
    }
}
