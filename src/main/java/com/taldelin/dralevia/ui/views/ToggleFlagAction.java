/*
 * Opens an editor with the flag set to true for each item selected in the bookshelf view, passing
 * no content type.
 */
package com.taldelin.dralevia.ui.views;

import java.util.List;

import org.eclipse.jface.action.Action;

class ToggleFlagAction extends Action {
    private BookshelfView view;

    /**
     * Constructor
     */
    ToggleFlagAction(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        List<?> contentList = view.getSelectedItems();
        // An empty selection does nothing.
        if (contentList.isEmpty()) { return; }
        for (Object item : contentList) {
            view.contentActions.openEditorWithFlag(item, null, true);
        }
    }
}
