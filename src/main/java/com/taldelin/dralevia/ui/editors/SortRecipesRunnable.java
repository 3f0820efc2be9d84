/*
 * Sorts the recipes in the chapter editor's table by handing its viewer and helper to
 * CookbookActions, which renumbers their display ordinals. The editor is reached through the
 * parent runnable's adapter, and the parent runs this on the display thread, as reading SWT table
 * items requires.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

/**
 * Class to perform the actual sorting of recipes.
 */
class SortRecipesRunnable implements Runnable {

    private final IProgressMonitor monitor;
    private SortRecipesRunnableWithProgress parent;

    SortRecipesRunnable(SortRecipesRunnableWithProgress parent,
            IProgressMonitor monitor) {
        this.parent = parent;
        this.monitor = monitor;
    }

    public void run() {
        // initialize monitor
        monitor.beginTask("Sorting Recipes", IProgressMonitor.UNKNOWN);

        // only proceed with sorting, if there are any recipes at all
        TableItem[] items = parent.adapter.editor.recipeViewer.getTable()
                .getItems();
        // An empty table has nothing to order, so the user gets a message instead and no ordinals
        // change.
        if (items.length == 0) {
            NotificationService
                    .getInstance()
                    .showInfo(
                            AppMessages.getMessage("sort.recipes.title"),
                            AppMessages.getMessage("sort.recipes.msg"),
                            parent.adapter.editor.chapterImage);
            return;
        }
        CookbookActions
                .reorderDisplayOrdinals(
                        parent.adapter.editor.recipeViewer,
                        parent.adapter.editor.helper,
                        true);
        monitor.done();
    }
}
