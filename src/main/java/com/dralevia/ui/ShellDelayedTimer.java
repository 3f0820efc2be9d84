/*
 * A Timer whose cancel never stops it: it blocks the caller ten seconds, then schedules a
 * ThemeFileScanTask for the shell and this timer at once.
 */
package com.dralevia.ui;

import java.util.Timer;

import org.eclipse.swt.widgets.Shell;

public class ShellDelayedTimer extends Timer {
	
	private Shell shell = null;
	
	public ShellDelayedTimer(Shell shell) {
		super();
		this.shell = shell;
	}
	
	@Override
	public void cancel() {
		
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		schedule(new ThemeFileScanTask(shell, this), 0);
	}

}
