/*
 * Refreshes the shopping list whenever the tab folder's selection lands on the first tab (index
 * 0). Selecting any other tab does nothing.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class ShoppingTabListener implements SelectionListener
{

   private ShoppingAndNutritionEditor editor;

   ShoppingTabListener(ShoppingAndNutritionEditor editor)
   {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetSelected(SelectionEvent e)
   {
      // The check reads the folder's current selection index rather than the event's item, so it
      // reflects the tab that is now selected.
      if (editor.tabFolder.getSelectionIndex() == 0)
      {
         editor.refreshShoppingList();
      }
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetDefaultSelected(SelectionEvent e)
   {
   }
}
