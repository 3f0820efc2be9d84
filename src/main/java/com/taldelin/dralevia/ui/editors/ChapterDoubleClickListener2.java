/*
 * Opens the item selected in the chapter table on any double-click, through the editor's
 * openSelectedItem; the event carries no data that is used.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Обработчик двойного щелчка в списке глав в редакторе.
 */
class ChapterDoubleClickListener2 implements IDoubleClickListener {

  private CookBookLibraryEditor editor;

  ChapterDoubleClickListener2(CookBookLibraryEditor editor) {
    this.editor = editor;
  }

  public void doubleClick(DoubleClickEvent arg0) {
    editor.openSelectedItem(editor.chapterTable);
  }

}
