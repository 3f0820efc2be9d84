package com.taldelin.dralevia.ui.commands;

import org.eclipse.swt.widgets.Shell;

/**
 * Runnable class to clear the cursor on the provided shell.
 */
class ClearCursorRunnable implements Runnable {
  /**
   * Owning export task.
   */
  private ExportDraleviaRecipeTask owner;
  /**
   * Shell handle.
   */
  private final Shell shell;

  /**.
   * 
   * @param export parent.
   * @param s shell for the cursor update.
   */
  ClearCursorRunnable(final ExportDraleviaRecipeTask export, final Shell s) {
    this.owner = export;
    this.shell = s;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {
    // Passing null restores the shell's default cursor once the export is over.
    this.shell.setCursor(null);
  }
}
