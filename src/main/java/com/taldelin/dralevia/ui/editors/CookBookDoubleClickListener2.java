/*
 * Opens the item selected in the book table on any double-click, through the editor's
 * openSelectedItem; the event is not used.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Обработчик двойного щелчка в списке книг в редакторе.
 */
class CookBookDoubleClickListener2 implements IDoubleClickListener {

  private CookBookLibraryEditor editor;

  CookBookDoubleClickListener2(CookBookLibraryEditor editor) {
    this.editor = editor;
  }

  public void doubleClick(DoubleClickEvent arg0) {
    editor.openSelectedItem(editor.bookTable);
  }

}
