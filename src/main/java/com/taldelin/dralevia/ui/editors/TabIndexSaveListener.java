/*
 * Saves the category home editor's selected tab index to the workbench preference store under
 * "Editor.TabIndex" each time a tab is selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

class TabIndexSaveListener implements SelectionListener
{

   private CategoryHomeEditor editor;

   TabIndexSaveListener(CategoryHomeEditor editor) {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see
    * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt
    * .events.SelectionEvent)
    */
   public void widgetSelected(SelectionEvent e)
   {
      IPreferenceStore store = PlatformUI.getPreferenceStore();
      // The index is stored as text; for example, selecting the third tab stores "2". putValue
      // writes the string without firing a property change event.
      store.putValue("Editor.TabIndex", String.valueOf(editor.tabFolder.getSelectionIndex()));
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetDefaultSelected(SelectionEvent e)
   {
   }
}
