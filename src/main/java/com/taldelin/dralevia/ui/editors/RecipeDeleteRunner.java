/*
 * Builds a wait cursor on the active workbench window's shell. When run, it executes a
 * RecipeDeleteTask synchronously on the default display's UI thread. The task reaches the editor
 * through the stored button adapter.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Обработчик удаления рецепта.
 */
class RecipeDeleteRunner implements Runnable {

  final Shell shell;

  final Cursor waitCursor;

  /**
   * The task reaches the editor's recipe table and actions through adapter.editor.
   */
  CookBookLibraryEditor.DeleteRecipeButtonSelectionListenerAdp adapter;

  RecipeDeleteRunner(
      CookBookLibraryEditor.DeleteRecipeButtonSelectionListenerAdp adapter) {
    this.adapter = adapter;

    shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
  }

  public void run() {
    Display display = Display.getDefault();
    display.syncExec(new RecipeDeleteTask(this));
  }

}
