package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

/**
 * @see org.eclipse.swt.events.SelectionListener
 */
public class MenuPlanningView$SaveNewButtonSelectionListenerAdp extends SelectionAdapter {

  private MenuPlanningView view;

  /**
   * SaveNewButtonSelectionListenerAdp constructor.
   * @param view view
   */
  public MenuPlanningView$SaveNewButtonSelectionListenerAdp(MenuPlanningView view) {
    this.view = view;
  }

  /**
   * Sent when selection occurs in the control.
   * 
   * @param e
   *          An event containing information about the selection.
   */
  public void widgetSelected(SelectionEvent e) {
    Shell shell = view.getSite().getShell();
    try {
      // The wait cursor is shown while createNewMenu runs on the UI thread.
      shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
      view.createNewMenu();
    } finally {
      // Restored in finally so a failure while creating the menu does not leave the wait cursor.
      shell.setCursor(null);
    }

  }
}
