/*
 * Each press calls TreeNavigator.selectPrevious with the fixed "Cookbook Library" key, not with
 * anything from the editor, so the result does not depend on the editor's state.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.sorting.TreeNavigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Обработчик кнопки в редакторе библиотеки книг.
 */
class PreviousButtonListener extends SelectionAdapter {

  private CookBookLibraryEditor editor;

  PreviousButtonListener(CookBookLibraryEditor editor) {
    super();
    this.editor = editor;
  }

  public void widgetSelected(SelectionEvent arg0) {
    TreeNavigator.selectPrevious("Cookbook Library", false, null); //$NON-NLS-1$
  }

}
