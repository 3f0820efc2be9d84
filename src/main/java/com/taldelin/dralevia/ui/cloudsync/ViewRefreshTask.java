/*
 * UI-thread step, run by RefreshThread through syncExec, that rebuilds the bookshelf and recipe
 * trees after the data reload. It restores the expanded nodes, the selected node with its parent
 * and the recipe tree's scroll bars. When the selection was the Search node, it also restores the
 * saved search results. All of this state arrives through the constructor, as captured earlier by
 * EditorOpenTask.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Refreshes the bookshelf and recipe tree after cloud sync updates data.
 */
final class ViewRefreshTask implements Runnable {

    private RefreshThread owner;

    private final BookshelfView view;

    private final Object[] expandedElements;

    private final Object selectedData;

    private final Object parentData;

    private final int verticalScroll;

    private final int horizontalScroll;

    private final TreeItem[] selectedItems;

    private final List savedSearchItems;

    ViewRefreshTask(RefreshThread owner, BookshelfView view, Object[] expandedElements, Object selectedData,
            Object parentData, int verticalScroll, int horizontalScroll, TreeItem[] selectedItems, List savedSearchItems) {

        this.owner = owner;
        this.view = view;
        this.expandedElements = expandedElements;
        this.selectedData = selectedData;
        this.parentData = parentData;
        this.verticalScroll = verticalScroll;
        this.horizontalScroll = horizontalScroll;
        this.selectedItems = selectedItems;
        this.savedSearchItems = savedSearchItems;
    }

    @Override
    public final void run() {

        // Clears the recipe view's static selection before the trees are rebuilt.
        RecipeView.selection = null;

        // Refresh bookshelf
        if (BookshelfView.bookshelves != null && BookshelfView.bookshelves.size() > 0 && view != null) {
            // Refreshed only when at least one bookshelf is loaded.
            view.getTreeViewer().refresh();
        }

        // Restore expanded elements
        if (expandedElements != null && expandedElements.length != 0) {
            // Elements become string keys. A Descriptor is keyed by its id, so id 42 becomes "42",
            // and a String is kept as is. Other element types are dropped.
            Vector vector = new Vector();
            for (Object object : expandedElements) {
                if (object instanceof Descriptor) {
                    Descriptor d = (Descriptor) object;
                    vector.add(String.valueOf(d.getId()));
                } else if (object instanceof String) {
                    vector.add(object.toString());
                }
            }
            view.expandElements(vector);
        }

        // Restore selection
        if (selectedData != null || parentData != null) {
            // The parent is passed as well, so a selection is attempted even if only the parent's
            // data was captured.
            view.selectElement(selectedData, parentData, false);
        }

        // Refresh recipe view
        RecipeView recipeView = PerspectiveManager.getRecipeView();
        if (recipeView != null) {
            recipeView.getTreeViewer().refresh();
            // The scroll positions captured before the reload are applied after the refresh.
            recipeView.getTreeViewer().getTree().getVerticalBar().setSelection(verticalScroll);
            recipeView.getTreeViewer().getTree().getHorizontalBar().setSelection(horizontalScroll);
        }

        // Restore search
        if (selectedItems.length == 1 && !selectedItems[0].isDisposed() && selectedItems[0].getData().equals("Search")
                && view != null) {
            // This runs only when exactly one item was selected, it is not disposed and its data
            // equals "Search". The saved results are appended to the static list.
            BookshelfView.searchResults.addAll(this.savedSearchItems);
            // Without an open recipe view only the list is restored.
            if (recipeView == null) {
                return;
            }
            // Points the recipe view back at the search input, refreshes it and applies the
            // captured scroll positions again after this second refresh.
            recipeView.setInput("Search");
            recipeView.getTreeViewer().refresh();
            recipeView.getTreeViewer().getTree().getVerticalBar().setSelection(verticalScroll);
            recipeView.getTreeViewer().getTree().getHorizontalBar().setSelection(horizontalScroll);
        }
    }
}
