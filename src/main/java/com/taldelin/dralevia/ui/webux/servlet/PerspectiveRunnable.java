package com.taldelin.dralevia.ui.webux.servlet;

import com.taldelin.dralevia.ui.support2.PerspectiveManager;

/**
 * Implementation of the display operation for the perspective view to be performed.
 * 
 */
class PerspectiveRunnable implements Runnable {
	private ModeChangeServlet servlet;
	
	PerspectiveRunnable(ModeChangeServlet servlet) {
		this.servlet = servlet;
	}

	public void run() {
		// Switches to the recipe browser perspective first, then closes any open kitchen view
		// editors.
		PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", false);
		PerspectiveManager.closeKitchenViewEditors();
	}
}
