/*
 * Fills each drag from the recipe table with the editor's selected items as event.data. The start
 * and finish callbacks do nothing.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Обработчик перетаскивания рецептов из списка рецептов в редакторе книжной полки.
 */
class RecipeDragSourceListener2 implements DragSourceListener {

  private CookBookLibraryEditor editor;

  RecipeDragSourceListener2(CookBookLibraryEditor e) {
    editor = e;
  }

  public void dragStart(DragSourceEvent arg0) {
  }

  public void dragSetData(DragSourceEvent event) {
    event.data = CookBookLibraryEditor.getSelectedItems(editor, editor.recipeTable);
  }

  public void dragFinished(DragSourceEvent arg0) {
  }

}
