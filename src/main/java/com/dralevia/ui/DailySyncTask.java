package com.dralevia.ui;

import com.taldelin.dralevia.ui.cloudsync.SyncTimerTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that runs the automatic cloud sync once a day. It uses the same checks as the
 * scheduled incremental sync: an active cloud account with auto sync on and an active club
 * membership; otherwise the run does nothing.
 */
public class DailySyncTask extends TimerTask {

	private Timer timer = null;

	public DailySyncTask(Timer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		// An exception escaping run would end the Timer thread, so every later daily run would be
		// lost.
		try {
			// The sync task is run directly on this timer thread; it never cancels the timer in
			// this mode.
			new SyncTimerTask(true, false, timer, true).run();
		} catch (Exception e) {
			// A failed run must not cancel the daily timer.
			e.printStackTrace();
		}
	}
}
