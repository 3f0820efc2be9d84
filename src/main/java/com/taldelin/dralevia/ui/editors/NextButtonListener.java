/*
 * Each press calls TreeNavigator.selectNext with the fixed "Cookbook Library" key, not with
 * anything from the editor, so the result does not depend on the editor's state.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.sorting.TreeNavigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Обработчик кнопки в редакторе библиотеки книг.
 */
class NextButtonListener extends SelectionAdapter {

  private CookBookLibraryEditor editor;

  NextButtonListener(CookBookLibraryEditor editor) {
    super();
    this.editor = editor;
  }

  public void widgetSelected(SelectionEvent arg0) {
    TreeNavigator.selectNext("Cookbook Library", false, null); //$NON-NLS-1$
  }

}
