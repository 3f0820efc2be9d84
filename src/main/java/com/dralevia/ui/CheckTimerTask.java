package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Shell;

/**
 * Timer task that checks the membership of the active cloud account again every time it runs and
 * stores the result in the preferences, as the window does once when it opens. When the window's
 * shell is gone the task stops its timer.
 */
public class CheckTimerTask extends TimerTask {

	private final Timer timer;
	/**
	 * Only isDisposed is called on the shell, because run is on the timer thread and not the UI
	 * thread.
	 */
	private final Shell shell;

	public CheckTimerTask(Timer timer, Shell shell) {
		this.timer = timer;
		this.shell = shell;
	}

	@Override
	public void run() {
		// isDisposed may be asked from any thread.
		if (shell == null || shell.isDisposed()) {
			// Cancelling only this task would leave the timer thread alive; cancelling the timer
			// ends that thread.
			cancel();
			timer.cancel();
			return;
		}
		// An exception escaping run would end the Timer thread and every later run.
		try {
			// Runs on this timer thread, so the server call does not block the UI.
			AppMaintenance.updateMembershipPreferences();
		} catch (Exception e) {
			// A failed check must not cancel the timer; the next run tries again.
			e.printStackTrace();
		}
	}
}
