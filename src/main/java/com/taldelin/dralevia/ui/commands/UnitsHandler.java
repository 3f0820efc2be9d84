package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.editors.UnitsEditorInput;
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

/**
 * 
 * This class manages the unitsEditor opening.  It executes an
 * AbstractHandler when triggered via a command.  We try to 
 * open the editor and if an error pops up, we log it.
 *
 */
public class UnitsHandler extends AbstractHandler {
	
	/**
	 * Read once when the class loads, so the plugin activator must already be started.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();
	
	/**
	 * This method launches the unit editor.
	 */
    public Object execute(ExecutionEvent event) throws ExecutionException {
    	// The checked variant throws ExecutionException when no window is active, instead of
    	// returning null.
    	IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    	  IWorkbenchPage page = window.getActivePage();

    	  try {
    		    page.openEditor(new UnitsEditorInput("Units Editor"), "com.taldelin.dralevia.ui.editors.unitsEditor");

    		  } catch (PartInitException e) {

    		    // A failure to open is only logged. The command still returns null and the user
    		    // sees no message.
    		    Status errStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
    		    log.log(errStatus);

    	  }    
    	return null;
    }


}
