package com.taldelin.dralevia.ui;

import java.util.Timer;

import org.eclipse.swt.widgets.Shell;

public class CustomThemesTimer extends Timer {	
	private Shell shell = null;
	public CustomThemesTimer(Shell shell){
		super();
		this.shell= shell;
	}
	  
		// Instead of stopping, waits and schedules the download check again.
		@Override
		public void cancel(){
			try {
				// This 10 000 ms sleep blocks whichever thread called cancel.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    // The timer is never stopped, so each cancel call starts another theme download check
		    // right after the wait.
		    schedule(new CheckDownloadsThemeTimerTask(shell,this),0);
		  }
}
