/*
 * Background thread that captures the next pin for the live feed editor. It then hands control to
 * the UI thread: LiveFeedFetchSuccess if a pin was found, LiveFeedFetchFailure if not. The first
 * successful fetch also starts a repeating SyncTimerTask.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.ui.cloudsync.SyncTimerTask;

import java.util.Timer;

import org.eclipse.swt.widgets.Display;

class LiveFeedFetchThread extends Thread
{
	LiveFeedEditor editor;

	LiveFeedFetchThread(LiveFeedEditor editor)
	{
		this.editor = editor;
	}

	public void run()
	{
		// try to capture next pin
		editor.capturedPin = LiveFeedEditor.nextPin(editor, true, true);
		
		if (editor.capturedPin!=null)
		{
			// schedule the timer task only once
			if (editor.timer==null)
			{
				editor.timer = new Timer();			
				SyncTimerTask syncTask = new SyncTimerTask(true,false,editor.timer,true);
				editor.timer.schedule(syncTask, Timespan.THIRTY_SECONDS.milliseconds(), Timespan.THIRTY_SECONDS.milliseconds());						
			}
			
			// syncExec blocks this thread until the runnable has finished on the display thread,
			// where widgets may be touched.
			Display.getDefault().syncExec(new LiveFeedFetchSuccess(this));
		}
		else
		{
			Display.getDefault().syncExec(new LiveFeedFetchFailure(this));
		}
	}
}
