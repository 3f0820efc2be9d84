/*
 * Action that reads the bookshelf tree's selection as a structured selection and returns when it
 * is empty; no other step follows.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

class CheckSelectionAction extends Action {
    private BookshelfView view;

    /**
     * Constructor
     */
    CheckSelectionAction(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    public void run() {
        // first get the selection
        StructuredSelection selection = (StructuredSelection) view.treeViewer.getSelection();
        // The cast above expects the tree viewer to return a StructuredSelection.
        if (selection.isEmpty()) { return; }
    }
}
