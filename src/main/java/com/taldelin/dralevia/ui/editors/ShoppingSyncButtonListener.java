/*
 * Sync button handler that runs ShoppingSyncRunnable through BusyIndicator.showWhile, so the sync
 * runs on the UI thread under a busy cursor and the handler returns only once it completes. The
 * editor field is package-visible so that the runnable can read it.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ShoppingSyncButtonListener extends SelectionAdapter
{

   ShoppingAndNutritionEditor editor;

   ShoppingSyncButtonListener(ShoppingAndNutritionEditor editor)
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
      Runnable runnable = new ShoppingSyncRunnable(this);
      BusyIndicator.showWhile(Display.getCurrent(), runnable);
   }
}
