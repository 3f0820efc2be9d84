/*
 * Viewer listener that turns any double-click into an edit of the editor's current recipe
 * selection; the event itself is ignored, so the clicked row is never inspected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class ChapterDoubleClickListener implements IDoubleClickListener {
   private ChapterEditor editor;
   
   ChapterDoubleClickListener(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
    */
   public void doubleClick(DoubleClickEvent event) {
      editor.editSelectedRecipe();
   }
}
