/*
 * Refresh button handler that runs ShoppingRefreshTask through BusyIndicator.showWhile. The task
 * runs immediately on the UI thread under a busy cursor, so the UI stays blocked until the reload
 * finishes.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ShoppingRefreshButtonListener extends SelectionAdapter
{

   ShoppingAndNutritionEditor editor;

   ShoppingRefreshButtonListener(ShoppingAndNutritionEditor editor)
   {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see
    * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
    * .SelectionEvent)
    */
   public void widgetSelected(SelectionEvent e)
   {
      Runnable runnable = new ShoppingRefreshTask(this);
      BusyIndicator.showWhile(Display.getCurrent(), runnable);
   }
}
