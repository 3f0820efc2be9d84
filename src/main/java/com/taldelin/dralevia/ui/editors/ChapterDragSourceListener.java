/*
 * Fills each drag from the chapter table with the editor's selected chapter items. The start and
 * finish callbacks do nothing.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Обработчик перетаскивания глав из списка в редакторе.
 */
class ChapterDragSourceListener implements DragSourceListener {

  private CookBookLibraryEditor editor;

  ChapterDragSourceListener(CookBookLibraryEditor editor) {
    this.editor = editor;
  }

  @Override
  public void dragFinished(DragSourceEvent event) {
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    // A drop target such as ChapterDropAdapter reads event.data back as a List.
    event.data = CookBookLibraryEditor.getSelectedItems(editor, editor.chapterTable);
  }

  @Override
  public void dragStart(DragSourceEvent event) {
  }

}
