/*
 * Second stage of the post-sync refresh started by EditorOpenTask. Off the UI thread, it reloads
 * the bookshelves and re-initializes the brand service. It then passes the captured tree state
 * unchanged to a ViewRefreshTask run through syncExec. Each constructor argument is stored only to
 * be handed on.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Reloads bookshelf and brand data off the UI thread, then moves refresh work onto the UI thread.
 */
final class RefreshThread extends Thread {

    private SyncUiController controller;

    private final BookshelfView view;

    private final Object[] expandedElements;

    private final Object selectedData;

    private final Object parentData;

    private final int verticalScroll;

    private final int horizontalScroll;

    private final TreeItem[] selectedItems;

    private final List savedSearchItems;

    RefreshThread(SyncUiController controller, BookshelfView view, Object[] expandedElements, Object selectedData,
            Object parentData, int verticalScroll, int horizontalScroll, TreeItem[] selectedItems, List savedSearchItems) {

        this.controller = controller;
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

        BookshelfView.reloadBookshelves();

        // Re-initialize brands before refreshing the tree UI.
        ServiceFactory.getInstance().getBrandService().initialize();

        // syncExec blocks this thread until the UI thread has run the refresh. It is reached only
        // after both reloads above return, so the trees are rebuilt from the reloaded data.
        Display.getDefault().syncExec(new ViewRefreshTask(this, view, expandedElements, selectedData, parentData,
                verticalScroll, horizontalScroll, selectedItems, savedSearchItems));
    }
}
