/*
 * Selection listener that keeps the recipe table's context menu and Edit button in step with how
 * many rows are selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

class SelectionMenuListener implements ISelectionChangedListener {
   private ChapterEditor editor;
   private final Menu menu;
   
   SelectionMenuListener(ChapterEditor theEditor, Menu menu) { 
      editor = theEditor; 
      this.menu = menu;
    }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
    */
   public void selectionChanged(SelectionChangedEvent event) {
      int count = editor.recipeViewer.getTable().getSelectionCount();
      // The menu is attached only while at least one row is selected; with zero rows the control's
      // menu is set to null, so right-clicking shows nothing.
      if (count > 0) {
         editor.recipeViewer.getControl().setMenu(menu);
      } else {
         editor.recipeViewer.getControl().setMenu(null);
      }
      
      /* cannot bulk edit... but single edit is allowed */
      if (count > 1) {
         editor.editRecipeButton.setEnabled(false);
      } else {
         editor.editRecipeButton.setEnabled(true);
      }
   }
}
