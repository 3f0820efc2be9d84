/*
 * Opens an editor for the item selected in the bookshelf view.
 */
package com.taldelin.dralevia.ui.views;

import java.util.List;

import org.eclipse.jface.action.Action;

class OpenSelectedAction extends Action {
    private BookshelfView view;

    /**
     * Constructor
     */
    OpenSelectedAction(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        List<?> contentList = view.getSelectedItems();
        if (contentList.isEmpty()) { return; }
        // Only a single selection opens anything. With no items or several items the action does
        // nothing, so the loop below runs at most once.
        if (contentList.size() > 1) { return; }
        for (Object item : contentList) {
            view.contentActions.openEditor(item);
        }
    }
}
