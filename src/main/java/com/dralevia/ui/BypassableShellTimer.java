/*
 * A Timer whose cancel, until disableDelay is called, blocks the caller ten seconds and then
 * schedules a SqlFileScanTask instead of stopping.
 */
package com.dralevia.ui;

import java.util.Timer;

import org.eclipse.swt.widgets.Shell;

public class BypassableShellTimer extends Timer {
	
	private Shell shell = null;
	private boolean bypass = false;
	
	public BypassableShellTimer(Shell shell) {
		super();
		this.shell = shell;
	}
	
	@Override
	public void cancel() {
		if (bypass) {
			super.cancel();
		}
		else {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	
			// Runs at once, given the shell and this same timer.
			schedule(new SqlFileScanTask(shell, this), 0);
		}
	}
	
	/**
	 * After this, cancel stops the timer.
	 */
	public final void disableDelay() {
		this.bypass = true;		
	}
}
