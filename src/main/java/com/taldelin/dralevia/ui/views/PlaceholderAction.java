package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Nothing ever sets view here, so run needs it assigned first.
 */
class PlaceholderAction extends Action {
    private BookshelfView view;

    /**
     * Shows a placeholder message in the bookshelf view.
     */
    public void run() {
        view.showMessage("Need to Add infomation");
    }
}
