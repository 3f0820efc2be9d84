package com.dralevia.ui;

import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.callbacks.ToolbarListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of a timer task that runs the content context task, ignoring any failure.
 * 
 *
 */

public class SyncTimerTask extends TimerTask {
	
	private Timer timer = null;
	
	/**
	 * Constructor initializes the timer.
	 * 
	 * @param t the timer running this task
	 */
	
	public SyncTimerTask( Timer t) {
		// The timer is stored but not used by run.
		this.timer = t;
	}

	@Override
	/**
	 * Runs the context task without a toolbar listener.
	 */
	
	public void run() {	
		try {
			
			// Every exception from the context task is swallowed, so a failing run neither cancels
			// the timer nor reaches the caller.
			ContentActions.runContextTask((ToolbarListener)null);
			
		} catch (Exception e) { }

	}

}
