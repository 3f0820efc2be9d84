/*
 * Modify listener that copies the trimmed text of the editor's name field into chapterName on each
 * edit, so surrounding spaces never reach the stored name.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TitleTextListener implements ModifyListener {
   private ChapterEditor editor;
   
   TitleTextListener(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
    */
   public void modifyText(ModifyEvent e) {
      editor.chapterName = editor.nameText.getText().trim();
   }
}
