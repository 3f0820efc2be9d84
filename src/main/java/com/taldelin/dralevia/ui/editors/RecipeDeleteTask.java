/*
 * Deletes the recipes selected in the editor's recipe table once the user confirms, running on the
 * UI thread through RecipeDeleteRunner. It stops with an info dialog when the table is empty or
 * nothing is selected, and otherwise asks a single-recipe or multi-recipe question. After a yes,
 * each selected recipe is deleted. For each deletion that succeeds, the recipe is removed from the
 * bookshelf tree under the selected chapter, the recipe view is refreshed if it is open, its
 * editors are closed and the open editors are refreshed. The recipe table is refreshed afterwards.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TableItem;

  /**
   * Обработчик синхронного удаления рецепта.
   */
class RecipeDeleteTask implements Runnable {

  private RecipeDeleteRunner runner;

  RecipeDeleteTask(RecipeDeleteRunner runner) {
    this.runner = runner;
  }

  public void run() {
    // The cursor is set before the try, so the finally block clears it on every path, early
    // returns included.
    runner.shell.setCursor(runner.waitCursor);
    try {
      ISelection sel = runner.adapter.editor.recipeTable.getSelection();
      int n = runner.adapter.editor.recipeTable.getTable().getSelectionCount();
      boolean reply;
      // The empty-table message takes priority over the empty-selection message.
      if (runner.adapter.editor.recipeTable.getTable().getItemCount() == 0) {
        Dialogs.getInstance().showInfo(AppMessages
            .getMessage("wait"), AppMessages
            .getMessage("no.recipes.to.delete"), runner.adapter.editor.libraryImage);
        return;
      }

      runner.shell.setCursor(runner.waitCursor);
      if (n == 0) {
        Dialogs.getInstance().showInfo(AppMessages
            .getMessage("wait"), AppMessages
            .getMessage("select.recipe.to.delete"), runner.adapter.editor.libraryImage);
        return;
      }

      runner.shell.setCursor(runner.waitCursor);
      // Ask to confirm delete
      if (n > 1) {
        // multiselect use case
        reply = MessageDialog.openQuestion(null, AppMessages
            .getMessage("confirm.multiple.recipe.delete"), AppMessages
            .getMessage("multiple.recipe.delete.warn", n));
      } else {
        // With exactly one row selected, its element is read as a RecipeDescriptor to get the
        // title for the question.
        RecipeDescriptor elem = (RecipeDescriptor)((IStructuredSelection)sel)
            .getFirstElement();
        // The ampersand in the title is doubled so the dialog label shows it literally rather than
        // as a mnemonic.
        reply = MessageDialog.openQuestion(null, AppMessages
            .getMessage("delete.with.name.title"), AppMessages
            .getMessage("single.entity.delete.warn", elem.getTitle().replace(
                "&", "&&")));
      }

      runner.shell.setCursor(runner.waitCursor);
      if (reply) {
        // process deleting updated
        TableItem[] items = runner.adapter.editor.recipeTable.getTable().getSelection();
        for (TableItem item : items) {
          RecipeDescriptor selectedRecipe = (RecipeDescriptor)item.getData();
          // удаляем рецепт
          if (DescriptorActions.deleteItem(selectedRecipe)) {
            // от удаленных объектов нужно избавиться в других окнах
            // Bookshelf view
            BookshelfView bview = PerspectiveManager
                .getBookshelfView();
            // The parent passed for removal is the chapter currently selected in the editor. The
            // viewer is null when the bookshelf view is closed.
            runner.adapter.editor.contentActions.removeFromBookshelf(selectedRecipe,
                CookBookLibraryEditor.getSelectedChapter(runner.adapter.editor), bview != null
                    ? bview.getTreeViewer()
                    : null);

            // обновляем окно рецепта, если оно открыто
            RecipeView rview;
            // The recipe view's tree is refreshed only when that view is open.
            if ((rview = PerspectiveManager.getRecipeView()) != null) {
              rview.getTreeViewer().refresh();
            }
            CookbookActions.closeEditorsForType(selectedRecipe);
            // refresh opened editors
            CookbookActions.refreshOpenEditors();
          }
        }
        // обновляем таблицу рецептов
        runner.adapter.editor.recipeTable.refresh();
      }
    } finally {
      // Clearing the cursor with null restores the shell's default cursor.
      runner.shell.setCursor(null);
    }
  }
}
