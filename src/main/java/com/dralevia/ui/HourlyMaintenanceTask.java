/*
 * Timer task that, each time it fires, hands a TimerRefreshRunnable to the SWT UI thread and waits
 * for it through syncExec.
 */
package com.dralevia.ui;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

public class HourlyMaintenanceTask extends TimerTask {

	private Timer mTimer = null;
	public HourlyMaintenanceTask(Timer timer) {
		mTimer = timer;
	}

	@Override
	public void run() {
		
		Display.getDefault().syncExec(new TimerRefreshRunnable(this));
	}

}
