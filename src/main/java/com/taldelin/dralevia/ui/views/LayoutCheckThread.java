/*
 * Waits one second on its own thread, then runs a LayoutCheckRunnable for the menu planning view
 * synchronously on the default display's UI thread.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.util.Timespan;

import org.eclipse.swt.widgets.Display;

/**
 * Checks the layout after one second.
 */
class LayoutCheckThread extends Thread {

	MenuPlanningView view;
	
	LayoutCheckThread(MenuPlanningView view) {
		this.view = view;
	}
	
	public void run() {
		try {
			// If the thread is interrupted during the sleep, the layout check is skipped.
			sleep(Timespan.ONE_SECOND.milliseconds());
			
			// syncExec blocks this thread until the check has run on the UI thread.
			Display.getDefault().syncExec(new LayoutCheckRunnable(this));

		} catch (InterruptedException e) {

		}
	}
}
