/*
 * Empties the bookshelf view's shared static cache and then runs the search again.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

import com.taldelin.dralevia.ui.actions.CookbookActions;

class ClearCacheAction extends Action {
    private BookshelfView view;

    /**
     * Constructor
     *
     * @param view parent bookshelf view class.
     */
    ClearCacheAction(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        BookshelfView.cache.clear();
        // The order matters: the search starts only after the cache has been emptied.
        CookbookActions.performSearch();
    }
}
