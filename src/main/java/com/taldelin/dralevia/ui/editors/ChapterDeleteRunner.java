/*
 * Builds a wait cursor for the active workbench window's shell. When run, it executes a
 * ChapterDeleteTask synchronously on the default display's UI thread. That task reads this
 * object's shell, cursor and editor.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Обработчик удаления глав.
 */
class ChapterDeleteRunner implements Runnable {

  final Shell shell;

  final Cursor waitCursor;

  CookBookLibraryEditor editor;

  ChapterDeleteRunner(CookBookLibraryEditor editor) {
    this.editor = editor;

    shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
  }

  public void run() {
    Display display = Display.getDefault();
    display.syncExec(new ChapterDeleteTask(this));
  }

}
