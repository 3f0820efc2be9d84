package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.support2.PerspectiveManager;

/**
 * Triggers a workbench layout reset when the Menu Planning view
 * was not laid out while opening. 
 */
class LayoutCheckRunnable implements Runnable {
	
	private LayoutCheckThread thread;
	
	LayoutCheckRunnable(LayoutCheckThread thread) {
		this.thread = thread;
	}

	public void run() {
		int width = this.thread.view.pageComposite.getBounds().width;
		// A zero width means the page was never laid out, so the perspective is reset.
		if (width == 0) {
			PerspectiveManager.switchPerspectiveAndReset("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView");
		}
	}				

}
