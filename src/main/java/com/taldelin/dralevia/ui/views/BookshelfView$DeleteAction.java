package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Toolbar action of the bookshelf view that deletes through DeleteCursorRunnable.
 */
public class BookshelfView$DeleteAction extends Action {

  BookshelfView view;

  /**
   * DeleteAction constructor.  Set up the Action.
   */
  public BookshelfView$DeleteAction(BookshelfView view) {
    this.view = view;
  }

  /**
   * Run the Delete Action while showing the busy cursor.
   */
  public void run() {
    DeleteCursorRunnable runnable = new DeleteCursorRunnable(this);
    // Display.getCurrent() is non-null only on the UI thread, so run must be called there.
    BusyIndicator.showWhile(Display.getCurrent(), runnable);
  }
}
