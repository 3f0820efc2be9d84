/*
 * Deletes the recipes selected in the editor's recipe table after the user confirms, then updates
 * the bookshelf, the recipe view, open editors and the table itself. It runs on the display thread
 * via DeleteRecipeRunnable, whose shell, wait cursor and adapter it reads through owner. An empty
 * table or an empty selection ends with an information notice instead of a dialog. The wait cursor
 * is shown for the whole run and cleared in a finally block.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handler that deletes the selected recipes from the Recipe viewer.
 * Shows a confirmation dialog before deleting.
 */
class DeleteRecipesSyncRunnable implements Runnable {
    private DeleteRecipeRunnable owner;
    DeleteRecipesSyncRunnable(DeleteRecipeRunnable param0) {
        owner = param0;
    }

    @Override
    public void run() {
        // Shows the wait cursor; the finally block resets it to the default on every exit,
        // including exceptions thrown by the dialogs or the deletion.
        owner.shell.setCursor(owner.cursor);

        try {
            ISelection selection = owner.adapter.editor.recipeViewer
                    .getSelection();
            int selectedCount = owner.adapter.editor.recipeViewer.getTable()
                    .getSelectionCount();
            int totalCount = owner.adapter.editor.recipeViewer.getTable()
                    .getItemCount();

            // With no rows at all there is nothing to select, so the user is told and nothing else
            // happens.
            if (totalCount == 0) {
                NotificationService.getInstance()
                        .showInfo(
                                AppMessages
                                        .getMessage("wait"),
                                AppMessages
                                        .getMessage("no.recipes.to.delete"),
                                owner.adapter.editor.editorImage);
            } else {
                owner.shell.setCursor(owner.cursor);
                // Rows exist but none is selected: notify and stop.
                if (selectedCount == 0) {
                    NotificationService.getInstance()
                            .showInfo(
                                    AppMessages
                                            .getMessage("wait"),
                                    AppMessages
                                            .getMessage("select.recipe.to.delete"),
                                    owner.adapter.editor.editorImage);
                } else {
                    owner.shell.setCursor(owner.cursor);
                    boolean confirmDelete = false;
                    // Two or more selected rows get one dialog whose message is formatted with the
                    // count, for example 3; a single row gets a dialog naming the recipe.
                    if (selectedCount > 1) {
                        confirmDelete = MessageDialog
                                .openQuestion(
                                        null,
                                        AppMessages
                                                .getMessage("confirm.multiple.recipe.delete"),
                                        AppMessages
                                                .getMessage("multiple.recipe.delete.warn",
                                                        selectedCount));
                    } else {
                        // Exactly one row is selected here, so the first element of the structured
                        // selection is that row's RecipeDescriptor.
                        RecipeDescriptor selectedRecipe = (RecipeDescriptor) ((IStructuredSelection) selection)
                                .getFirstElement();
                        // The ampersand is doubled only in the message text: SWT treats a lone &
                        // as a mnemonic marker, so a title such as Salt & Pepper is passed as Salt
                        // && Pepper to display one ampersand.
                        confirmDelete = MessageDialog
                                .openQuestion(
                                        null,
                                        AppMessages
                                                .getMessage(
                                                        "delete.with.name.title",
                                                        selectedRecipe
                                                                .getTitle()),
                                        AppMessages
                                                .getMessage(
                                                        "single.entity.delete.warn",
                                                        ((selectedRecipe).getTitle())
                                                                .replace("&",
                                                                        "&&")));
                    }

                    owner.shell.setCursor(owner.cursor);
                    if (confirmDelete) {
                        // Deletion walks the table's selected items and reads each item's data as
                        // its RecipeDescriptor, rather than using the JFace selection read above.
                        TableItem[] selectedItems = owner.adapter.editor.recipeViewer
                                .getTable().getSelection();

                        //Delete the selected recipes.
                        for (TableItem selectedItem : selectedItems) {
                            RecipeDescriptor recipeDescriptor = (RecipeDescriptor) (selectedItem)
                                    .getData();
                            // Only a successful delete triggers the view and editor updates; a
                            // false result leaves that row's UI untouched and the loop moves on.
                            boolean dataDeleted = DescriptorActions.deleteRecipe(recipeDescriptor);
                            if (dataDeleted) {
                                // remove the item from the bookshelf view
                                BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
                                // The bookshelf view may not be open, in which case null is passed
                                // in place of its viewer.
                                ContentActions.removeFromBookshelf(recipeDescriptor, CookBookEditor.currentCookBook(owner.adapter.editor), bookshelfView != null ? bookshelfView.getViewer() : null);
                                RecipeView recipeView = PerspectiveManager.getRecipeView();
                                if (recipeView != null) {
                                    recipeView.getTreeViewer().refresh();
                                }
                                // close any editor open for this object
                                CookbookActions.closeEditorsForType(recipeDescriptor);
                                // After this recipe's editors are closed, the remaining editors
                                // are refreshed, and the recipe table is refreshed once per
                                // deleted recipe.
                                CookbookActions.refreshOpenEditors();
                                owner.adapter.editor.recipeViewer.refresh();
                            }
                        }
                    }
                }
            }
        } finally {
            owner.shell.setCursor(null);
        }

    }
}
