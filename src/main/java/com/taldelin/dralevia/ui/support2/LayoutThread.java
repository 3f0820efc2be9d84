/*
 * Background thread whose run() passes a ShellLayoutTask to the default display's syncExec, and
 * then waits until the UI thread has laid out the active shell.
 */
package com.taldelin.dralevia.ui.support2;

import org.eclipse.swt.widgets.Display;

/**
 * Thread to refresh layout
 * 
 * 
 */
final class LayoutThread extends Thread {
	private ToolbarController controller;
	
	LayoutThread(ToolbarController controller) {
		this.controller = controller;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		Display.getDefault().syncExec(new ShellLayoutTask(this));
	}
}
