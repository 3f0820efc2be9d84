/*
 * Selection listener on the chapter editor's tab folder that records the chosen tab index, as a
 * string, in the workbench preference store under Editor.TabIndex.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

class TabIndexSaver implements SelectionListener {
   private ChapterEditor editor;
   
   TabIndexSaver(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetSelected(SelectionEvent e) {
      IPreferenceStore store = PlatformUI.getPreferenceStore();
      // putValue stores the string without firing a property-change event; for example, selecting
      // the third tab stores "2".
      store.putValue("Editor.TabIndex", String.valueOf(editor.tabFolder.getSelectionIndex()));
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetDefaultSelected(SelectionEvent e) {
   }
}
