/*
 * Builds the wait cursor on the active workbench window's shell when constructed. When run, it
 * hands itself to a BookDeleteTask and runs that task synchronously on the default display's UI
 * thread. The task reads the shell, the cursor and the editor from this object.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Обработчик удаления книг.
 */
class BookDeleteRunner implements Runnable {

  final Shell shell;

  final Cursor waitCursor;

  CookBookLibraryEditor editor;

  BookDeleteRunner(CookBookLibraryEditor editor) {
    this.editor = editor;

    shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
  }

  public void run() {
    Display display = Display.getDefault();
    display.syncExec(new BookDeleteTask(this));
  }

}
