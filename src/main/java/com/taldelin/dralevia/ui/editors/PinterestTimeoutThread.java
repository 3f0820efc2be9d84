/*
 * Watches a page load for two minutes after startTime. cancel sets startTime to 0, which ends the
 * loop. When the time runs out, PinterestErrorCheck runs on the UI thread, and unless it set
 * timedOut, the next pin is fetched.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.util.Timespan;

import org.eclipse.swt.widgets.Display;

class PinterestTimeoutThread extends Thread
{
	LiveFeedEditor editor;
	/**
	 * volatile, so a startTime changed by setStartTime or cancel on other threads is seen by the
	 * loop.
	 */
	private volatile long startTime = 0;
	boolean timedOut = false;
	
	PinterestTimeoutThread(LiveFeedEditor editor,long start)
	{
		this.editor = editor;
		this.startTime = start;
	}

	public void run()
	{
		// busy-wait until the timeout elapses or the start time is reset
		while (true)
		{
			long current = System.currentTimeMillis();
			
			if ((current-startTime)>=Timespan.TWO_MINUTES.milliseconds())
			{
				// With startTime 0 the difference equals the current epoch time, far past two
				// minutes, so a cancel is caught in this branch too.
				if (startTime==0)
				{
					return;
				}
				else
				{
					Display.getDefault().syncExec(new PinterestErrorCheck(this));
					
					if (!timedOut)
					{
						LiveFeedEditor.fetchNext(editor);
					}
					
					return;
				}
			}
			else
			{
				if (startTime==0)
				{
					return;
				}
			}
		}
	}

	final void setStartTime(long start)
	{
		startTime = start;
	}
	
	final void cancel()
	{
		startTime = 0;
	}
	
}
