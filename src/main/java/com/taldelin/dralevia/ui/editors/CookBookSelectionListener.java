/*
 * On every selection change in the library's book table, the editor is told first and then the
 * pop-up menu is attached, and it stays attached even when the selection becomes empty.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Обработчик выбора книг (добавляет пункты меню)
 */
class CookBookSelectionListener implements ISelectionChangedListener {

  private final Menu menu;

  private CookBookLibraryEditor editor;

  CookBookSelectionListener(CookBookLibraryEditor editor, Menu menu) {
    this.editor = editor;
    this.menu = menu;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent arg0) {
    editor.bookSelectionChanged();
    editor.bookTable.getControl().setMenu(this.menu);
  }

}
