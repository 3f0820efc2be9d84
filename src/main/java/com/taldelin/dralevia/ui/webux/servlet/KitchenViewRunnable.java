/*
 * Runs on the UI thread, handed over by the mode-change servlet, and executes the kitchen view
 * command for the site of the active workbench part.
 */
package com.taldelin.dralevia.ui.webux.servlet;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of the display operation for the kitchen view to be performed.
 * 
 */
class KitchenViewRunnable implements Runnable {
	private ModeChangeServlet servlet;
	
	KitchenViewRunnable(ModeChangeServlet servlet) {
		this.servlet = servlet;
	}

	public void run() {
		String kitchenViewCommandId = "com.taldelin.dralevia.ui.commands.kitchenViewCommand";
		// If no window, page or part is active, this chain throws before the command runs.
		IWorkbenchPartSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().
				getActivePage().getActivePart().getSite();
		ActiveContentHelper.executeCommandForSite(kitchenViewCommandId, site);
	}
}
