/*
 * Shows an error message box parented to the shell of the active workbench window. It must run on
 * the display thread, for example through syncExec, because it creates SWT widgets and asks the
 * workbench for its active window.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

final class ErrorMessageTask implements Runnable
{
   private final String message;
   
   ErrorMessageTask(String message)
   {
      this.message = message;
   }
   
   @Override
   public final void run()
   {
      final IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      final Shell shell = activeWindow.getShell();
      final MessageBox pleaseWait = new MessageBox(shell);
      pleaseWait.setText(AppMessages.getMessage("error"));
      pleaseWait.setMessage(message);
      pleaseWait.open();
   }
}
