/*
 * Puts the given display to sleep until the next event or wake call arrives.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.widgets.Display;

class DisplaySleepRunnable implements Runnable
{
	private final Display display;

	private DisplayWakeThread thread;

	DisplaySleepRunnable(DisplayWakeThread thread, Display display)
	{
		this.thread = thread;
		this.display = display;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// Display.sleep must be called on the display's UI thread, so this runnable has to run
		// there, for example through syncExec.
		display.sleep();
	}
}
