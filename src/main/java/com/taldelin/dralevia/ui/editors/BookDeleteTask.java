/*
 * Deletes the books selected in the editor's book table once the user confirms, running on the UI
 * thread through BookDeleteRunner. It stops with an info dialog if the table is empty or nothing
 * is selected. Otherwise it asks a single-book or multi-book question. After a yes, it deletes
 * each selected row and, for each deletion that succeeds, removes the book from the bookshelf
 * tree, closes its editors and refreshes the open editors. The wait cursor stays on the runner's
 * shell the whole time.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TableItem;

/**
 * Обработчик синхронного удаления книг.
 */
class BookDeleteTask implements Runnable {

  private BookDeleteRunner runner;

  BookDeleteTask(BookDeleteRunner runner) {
    this.runner = runner;
  }

  public void run() {
    // The cursor is set before the try, so the finally block resets it on every path, early
    // returns included.
    runner.shell.setCursor(runner.waitCursor);
    try {
      ISelection sel = runner.editor.bookTable.getSelection();
      // The selection is read before any dialog opens. The single-book branch takes the book's
      // title from it.
      int n = runner.editor.bookTable.getTable().getSelectionCount();
      
      boolean reply;
      // The empty table is checked before the selection count, so an empty table gives "no books"
      // rather than "select a book".
      if (runner.editor.bookTable.getTable().getItemCount() == 0) {
        Dialogs.getInstance().showInfo(AppMessages
            .getMessage("wait"), AppMessages
            .getMessage("no.books.to.delete"), runner.editor.libraryImage);
        return;
      }

      runner.shell.setCursor(runner.waitCursor);
      if (n == 0) {
        Dialogs.getInstance().showInfo(AppMessages
            .getMessage("wait"), AppMessages
            .getMessage("select.book.to.delete"), runner.editor.libraryImage);
        return;
      }

      runner.shell.setCursor(runner.waitCursor);
      // Ask to confirm delete
      if (n > 1) {
        // multiselect use case
        reply = MessageDialog.openQuestion(null, AppMessages
            .getMessage("confirm.multiple.book.delete"), AppMessages
            .getMessage("multiple.book.delete.warn", n));
      } else {
        // Here n is 1, so the first element is the only selected book. The cast assumes the table
        // rows hold CookBook objects.
        CookBook elem = (CookBook)((IStructuredSelection)sel)
            .getFirstElement();
        // The ampersand in the message is doubled so the SWT label shows it literally instead of
        // treating it as a mnemonic marker.
        reply = MessageDialog.openQuestion(null, AppMessages
            .getMessage("delete.with.name.title", elem.getTitle()), AppMessages
            .getMessage("single.entity.delete.warn", elem.getTitle().replace(
                "&", "&&")));
      }

      runner.shell.setCursor(runner.waitCursor);
      if (reply) {
        // process deleting updated
        TableItem[] items = runner.editor.bookTable.getTable().getSelection();
        for (TableItem item : items) {
          CookBook selectedBook = (CookBook)item.getData();
          // удаляем книгу
          if (DescriptorActions.deleteItem(selectedBook)) {
            // от удаленных объектов нужно избавиться в других окнах
            // Bookshelf view
            BookshelfView bview = PerspectiveManager
                .getBookshelfView();

            // When the bookshelf view is not open, a null viewer is passed.
            runner.editor.contentActions.removeFromBookshelf(selectedBook,
                "Cookbook Library", bview != null ? bview
                    .getTreeViewer() : null);
            CookbookActions.closeEditorsForType(selectedBook);
            // refresh opened editors
            CookbookActions.refreshOpenEditors();
          }
        }

        // refresh table with books
        runner.editor.bookTable.refresh();
      }
    } finally {
      runner.shell.setCursor(null);
    }
  }
}
