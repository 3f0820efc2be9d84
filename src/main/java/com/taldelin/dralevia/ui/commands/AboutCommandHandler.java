/*
 * Command handler that opens the about dialog on the active shell and returns null as its result.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class AboutCommandHandler extends AbstractHandler {
   
   public Object execute(ExecutionEvent event) throws ExecutionException {
      // The checked lookup throws ExecutionException when the event has no active shell, so no
      // dialog opens.
      final Shell appShell = HandlerUtil.getActiveShellChecked(event);
      
      // open the about dialog
      AboutDialog about = new AboutDialog(this, appShell);
      
      about.open();
      
      return null;
   }

}
