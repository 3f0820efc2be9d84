/*
 * Background thread whose only work is to run a ProcessOrderTask on the display thread through
 * syncExec, waiting until the sender has handled the order.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.widgets.Display;

final class OrderSubmitThread extends Thread
{
   BillingDialog dialog;
   private final ActiveContentHelper order;
   
   OrderSubmitThread(BillingDialog dialog, ActiveContentHelper order)
   {
      super();
      this.dialog = dialog;
      this.order = order;
   }
   
   @Override
   public final void run()
   {
      Display.getDefault().syncExec(new ProcessOrderTask(this, order));
   }
}
