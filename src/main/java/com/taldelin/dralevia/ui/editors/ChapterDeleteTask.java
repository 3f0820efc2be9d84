/*
 * Deletes the chapters selected in the editor's chapter table once the user confirms, running on
 * the UI thread through ChapterDeleteRunner. An empty table or an empty selection ends the task
 * with an info dialog. Otherwise the user answers a single-chapter or multi-chapter question.
 * After a yes, each selected chapter is deleted; for each one that succeeds, it is removed from
 * the bookshelf tree under the book selected in the book table, its editors are closed and the
 * open editors are refreshed. The finally block clears the wait cursor.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TableItem;

/**
 * Обработчик синхронного удаления глав.
 */
class ChapterDeleteTask implements Runnable {

  private ChapterDeleteRunner runner;

  ChapterDeleteTask(ChapterDeleteRunner runner) {
    this.runner = runner;
  }

  public void run() {
    try {
      ISelection sel = runner.editor.chapterTable.getSelection();
      int n = runner.editor.chapterTable.getTable().getSelectionCount();
      boolean reply;
      // The empty-table check comes before the wait cursor is set, so the info dialog opens with
      // the normal cursor.
      if (runner.editor.chapterTable.getTable().getItemCount() == 0) {
        Dialogs.getInstance().showInfo(AppMessages
            .getMessage("wait"), AppMessages
            .getMessage("no.chapters.to.delete"), runner.editor.libraryImage);
        return;
      }

      runner.shell.setCursor(runner.waitCursor);
      if (n == 0) {
        Dialogs.getInstance().showInfo(AppMessages
            .getMessage("wait"), AppMessages
            .getMessage("select.chapter.to.delete"), runner.editor.libraryImage);
        return;
      }

      runner.shell.setCursor(runner.waitCursor);
      // Ask to confirm delete
      if (n > 1) {
        // multiselect use case
        reply = MessageDialog.openQuestion(null, AppMessages
            .getMessage("confirm.multiple.chapter.delete"), AppMessages
            .getMessage("multiple.chapter.delete.warn", n));
      } else {
        IStructuredSelection ssel = (IStructuredSelection)sel;
        // With exactly one row selected, its element is taken as a Folder.
        Folder elem = (Folder)ssel.getFirstElement();
        reply = MessageDialog.openQuestion(null, AppMessages
            .getMessage("delete.with.name.title"), AppMessages
            .getMessage("single.entity.delete.warn", elem.getTitle().replace(
                "&", "&&")));
      }

      runner.shell.setCursor(runner.waitCursor);
      if (reply) {
        // process deleting updated
        TableItem[] items = runner.editor.chapterTable.getTable().getSelection();

        // The parent book is read once, before the loop, so every deleted chapter is removed under
        // the same book. The first element of an empty selection is null.
        StructuredSelection ssel = (StructuredSelection)runner.editor.bookTable
            .getSelection();
        CookBook cb = (CookBook)ssel.getFirstElement();

        for (TableItem item : items) {
          // A chapter whose deleteItem call returns false skips the bookshelf, editor and refresh
          // steps; the loop goes on with the next row.
          Folder folder = (Folder)item.getData();
          // удаляем главу
          if (DescriptorActions.deleteItem(folder)) {
            // удаляем из списка формируемой книги
            BookshelfView bview = PerspectiveManager.getBookshelfView();
            // When the bookshelf view is not open, a null viewer is passed.
            runner.editor.contentActions.removeFromBookshelf(folder, cb, bview != null
                ? bview.getTreeViewer()
                : null);
            CookbookActions.closeEditorsForType(folder);
            // refresh opened editors
            CookbookActions.refreshOpenEditors();
          }
        }
      }
    } finally {
      runner.shell.setCursor(null);
    }
  }
}
