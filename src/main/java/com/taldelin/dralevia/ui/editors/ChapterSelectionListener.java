/*
 * Keeps the chapter table's pop-up menu in step with its selection: the library editor is told of
 * the change first, then the menu is attached only while rows are selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Обработчик выделения глав (в списке)
 */
class ChapterSelectionListener implements ISelectionChangedListener {

  private final Menu menu;

  private CookBookLibraryEditor editor;

  ChapterSelectionListener(CookBookLibraryEditor editor, Menu menu) {
    this.editor = editor;
    this.menu = menu;
  }

  public void selectionChanged(SelectionChangedEvent arg0) {
    editor.chapterSelectionChanged();

    int n;
    if ((n = editor.chapterTable.getTable().getSelectionCount()) > 0) {
      editor.chapterTable.getControl().setMenu(menu);
    } else {
      // An empty selection detaches the menu, so a right-click then shows none.
      editor.chapterTable.getControl().setMenu(null);
    }
  }

}
