/*
 * Drag source listener for the chapter editor's recipe table; only dragSetData does any work,
 * handing the editor's selected items to SWT as the drag payload.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

class ChapterDragListener implements DragSourceListener {
   private ChapterEditor editor;
   
   ChapterDragListener(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
    */
   public void dragFinished(DragSourceEvent event) {
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
    */
   public void dragSetData(DragSourceEvent event) {
      // ChapterDropListener casts dropped data to a List and reads Descriptor entries from it, so
      // this payload must be a List for drops onto a chapter to work.
      event.data = editor.getSelectedItems(editor.recipeViewer);
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
    */
   public void dragStart(DragSourceEvent event) {
   }
}
