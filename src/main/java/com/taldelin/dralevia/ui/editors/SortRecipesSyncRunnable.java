/*
 * Renumbers the display order of the recipe table's rows on the display thread through
 * CookbookActions.reorderDisplayOrdinals, using the editor's shared state holder and the monitor
 * supplied by RecipeSorter.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handler that sorts the recipes in the Recipe viewer.
 */
class SortRecipesSyncRunnable implements Runnable {
    private RecipeSorter owner;
    private final IProgressMonitor monitor;

    SortRecipesSyncRunnable(RecipeSorter param0, IProgressMonitor param1) {
        owner = param0;
        monitor = param1;
    }

    @Override
    public void run() {
        monitor.beginTask(
                AppMessages.getMessage("sorting.recipes"),
                IProgressMonitor.UNKNOWN);

        TableItem[] recipeItems = owner.adapter.editor.recipeViewer.getTable()
                .getItems();

        // With no rows there is nothing to reorder, so the user gets an information notice and the
        // method returns early.
        if (recipeItems.length == 0) {
            NotificationService.getInstance().showInfo(
                    AppMessages.getMessage("sort.recipes.title"),
                    AppMessages.getMessage("sort.recipes.msg"),
                    owner.adapter.editor.editorImage);
            return;
        }
        // This is the same call as the chapter sort, except that the final argument here is true.
        CookbookActions.reorderDisplayOrdinals(
                owner.adapter.editor.recipeViewer,
                owner.adapter.editor.sharedStateHolder, true);

        monitor.done();
    }

}
