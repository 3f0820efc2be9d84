/*
 * Runs on the UI thread, queued by SyncUiController.refresh through syncExec, to reset editors and
 * refresh the navigation views after a sync. When showWelcome is set, it closes every open editor
 * except a home page already showing the start page URL. It then snapshots the bookshelf tree's
 * expansion and selection, the recipe tree's scroll positions and the search results. It hands
 * these to a RefreshThread that reloads data in the background. If no start page was kept, it
 * opens a new locked home page editor.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.dralevia.ui.HomePage;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Closes editors, refreshes the main navigation views and reopens the home page if needed.
 */
final class EditorOpenTask implements Runnable {

    private SyncUiController controller;

    private final boolean showWelcome;

    EditorOpenTask(SyncUiController controller, boolean showWelcome) {

        this.controller = controller;
        this.showWelcome = showWelcome;
    }

    @Override
    public final void run() {

        // 0 means a start page is already open or there is no window to check; 1 means a home page
        // must be opened. The value stays 1 when showWelcome is false, but the open step also
        // requires showWelcome.
        int windowStatus = 1;

        if (showWelcome) {
            boolean isOpened = false;
            // With no workbench or no active window there are no editors to close, so isOpened is
            // set to true.
            if (PlatformUI.getWorkbench() == null) {
                isOpened = true;
            } else if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
                isOpened = true;
            } else {
                WorkbenchPage workbenchPage = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage();
                // Each reference falls into one of four cases. A cookbook editor whose home page
                // shows the start URL is kept, and one showing another URL is closed through its
                // own close. Any other restored editor is closed through its page. A reference
                // whose editor is not restored, where getEditor(false) returns null, is closed by
                // reference.
                IEditorReference[] editorReferences = workbenchPage.getSortedEditors();
                int i = editorReferences.length;
                for (int k = 0; k < i; k++) {
                    IEditorReference ref = editorReferences[k];
                    IEditorPart e = ref.getEditor(false);
                    if (e instanceof AbstractCookBookEditor) {
                        IFormPage formPage = ((AbstractCookBookEditor) e).getActivePageInstance();
                        if (formPage instanceof HomePage) {
                            String url = ((HomePage) formPage).getBrowser().getUrl();
                            if (!url.equals(StartPageTemplates.getStartPageUrl())) {
                                ((AbstractCookBookEditor) e).close(true);
                            } else {
                                isOpened = true;
                            }
                        } else {
                            e.getEditorSite().getPage().closeEditor(e, true);
                        }
                    } else if (e != null) {
                        e.getEditorSite().getPage().closeEditor(e, true);
                    } else {
                        workbenchPage.closeEditors(new IEditorReference[] { ref }, true);
                    }
                }
            }

            if (isOpened) {
                windowStatus = 0;
            } else {
                windowStatus = 1;
            }

        }

        // Copies the search results before the refresh so that ViewRefreshTask can add them back
        // to BookshelfView.searchResults.
        List savedItems = new ArrayList();
        savedItems.addAll(BookshelfView.searchResults);

        BookshelfView view = PerspectiveManager.getBookshelfView();
        Object[] expandedElements = view.getTreeViewer().getExpandedElements();

        RecipeView recipeView = PerspectiveManager.getRecipeView();
        int verticalScroll = recipeView.getTreeViewer().getTree().getVerticalBar().getSelection();
        int horizontalScroll = recipeView.getTreeViewer().getTree().getHorizontalBar().getSelection();

        // Only the first selected item is recorded, together with its parent's data when it has a
        // parent item, so that it can be found again after the tree is rebuilt.
        TreeItem[] currentSelection = view.getTreeViewer().getTree().getSelection();
        Object selectedData = null;
        if (currentSelection.length > 0) {
            selectedData = currentSelection[0].getData();
        }
        Object parentData = null;
        if (currentSelection.length > 0) {
            parentData = currentSelection[0].getParentItem() != null ? currentSelection[0].getParentItem().getData()
                    : null;
        }
        // The thread starts, and this method continues without waiting for it.
        new RefreshThread(controller, view, expandedElements, selectedData, parentData, verticalScroll, horizontalScroll,
                currentSelection, savedItems).start();

        if (PlatformUI.getWorkbench() == null) {
            return;
        }
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
            return;
        }
        if (showWelcome && windowStatus != 0) {
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                ReusableFormEditorInput input = new ReusableFormEditorInput("Cook'n Home");
                input.lock(true);
                activePage.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
