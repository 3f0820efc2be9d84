/*
 * Runnable that shows the given message in an error box parented to the billing dialog's current
 * shell; BillingDialog runs it through syncExec when the agreement box is unchecked.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.widgets.MessageBox;

final class AgreementErrorTask implements Runnable
{
   private BillingDialog dialog;
   private final String message;
   
   AgreementErrorTask(BillingDialog dialog, String message)
   {
      this.dialog = dialog;
      this.message = message;
   }
   
   @Override
   public final void run()
   {
      final MessageBox pleaseWait = new MessageBox(dialog.shell);
      pleaseWait.setText(AppMessages.getMessage("error"));
      pleaseWait.setMessage(message);
      pleaseWait.open();
   }
}
