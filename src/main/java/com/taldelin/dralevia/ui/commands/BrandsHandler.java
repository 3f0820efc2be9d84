/*
 * Opens the brands editor in the active workbench page with a new BrandsFormEditorInput. If the
 * part cannot be created, the PartInitException is written to the plugin log and the command still
 * returns null.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class BrandsHandler extends AbstractHandler {

  private static ILog logger = PluginActivator.getDefault().getLog();
  
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The checked lookup throws ExecutionException when there is no active window, so the page is
    // only read once a window exists.
    IWorkbenchWindow w = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    IWorkbenchPage page = w.getActivePage();
    try {
      BrandsFormEditorInput input = new BrandsFormEditorInput("Brands Editor");
      page.openEditor(input, "com.taldelin.dralevia.ui.editors.BrandsEditor");
    }catch (PartInitException e) {
      Status status = new Status(IStatus.ERROR, 
          "com.taldelin.dralevia.ui", e.getMessage(), e);
      logger.log(status);
    }
    
    return null;
  }
}
