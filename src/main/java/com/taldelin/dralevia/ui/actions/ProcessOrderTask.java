/*
 * Runnable that passes the order to the billing dialog's OrderReceiptSender, reaching it through
 * the submitting thread, and calls sendOrder with a null parent shell.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.widgets.Shell;

final class ProcessOrderTask implements Runnable
{
   private OrderSubmitThread thread;
   private final ActiveContentHelper order;
   
   ProcessOrderTask(OrderSubmitThread thread, ActiveContentHelper order)
   {
      this.thread = thread;
      this.order = order;
   }
   
   @Override
   public final void run()
   {
      thread.dialog.sender.sendOrder(order, (Shell) null);
   }
}
