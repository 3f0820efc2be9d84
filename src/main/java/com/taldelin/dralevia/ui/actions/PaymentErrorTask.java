/*
 * Runnable that shows a payment error in a box parented to the billing dialog's shell, replacing a
 * null message with an empty string because an SWT MessageBox rejects null.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.widgets.MessageBox;

final class PaymentErrorTask implements Runnable
{
   private BillingDialog dialog;
   private final String message;
   
   PaymentErrorTask(BillingDialog dialog, String message)
   {
      this.dialog = dialog;
      this.message = message;
   }
   
   @Override
   public final void run()
   {
      final MessageBox pleaseWait = new MessageBox(dialog.shell);
      pleaseWait.setText(AppMessages.getMessage("error"));
      pleaseWait.setMessage(message != null ? message : "");
      pleaseWait.open();
   }
}
