package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Collapses every expanded node in the bookshelf tree.
 */
class CollapseAllAction2 extends Action {
    private BookshelfView view;

    /**
     * Constructor
     *
     * @param view parent bookshelf view class.
     */
    CollapseAllAction2(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        view.treeViewer.collapseAll();
    }
}
