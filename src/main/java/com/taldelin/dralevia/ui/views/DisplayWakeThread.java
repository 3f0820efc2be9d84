package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.widgets.Display;

/**
 * Wakes the display, then queues a runnable that puts it back to sleep on the UI thread.
 */
class DisplayWakeThread extends Thread
{
	private Display display = Display.getDefault();

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run()
	{
		display.wake();

		// Move back to sleep...
		display.syncExec(new DisplaySleepRunnable(this, display));
	}
}
