/*
 * Maps extra mouse buttons to history navigation: SWT button 4 calls
 * ToolbarController.navigateBack and button 5 calls navigateForward, each on the site of the
 * active part in the active page, and any other button is ignored.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.ui.support2.ToolbarController;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

/**
 * Handles the forward/back navigation button presses by navigating to the
 * corresponding page in the navigation history.
 */

class NavigationButtonListener implements Listener
{
	private ApplicationWorkbenchAdvisor advisor;
	
	NavigationButtonListener(ApplicationWorkbenchAdvisor advisor){
		this.advisor = advisor;
	}
	
	public void handleEvent(Event event)
    {
		// The call chain needs an active window, page and part to exist when the event arrives.
		if (event.button == 5){
			ToolbarController tc = ToolbarController.getInstance();
			tc.navigateForward(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().getActivePart()
					.getSite());
		
		}
		else if (event.button == 4){
			ToolbarController tc = ToolbarController.getInstance();
			tc.navigateBack(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().getActivePart()
					.getSite());
		}
    }
}
