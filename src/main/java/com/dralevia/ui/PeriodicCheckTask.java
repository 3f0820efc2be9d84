/*
 * Timer task that, on each run, calls the import controller's Pinterest board sync, unless the
 * Pinterest editor is open, cloud sync is busy, or the capture limits refuse.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestLimitExceedException;
import com.taldelin.dralevia.ui.cloudsync.CloudSyncDialog;
import com.taldelin.dralevia.ui.editors.PinterestEditor;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicCheckTask extends TimerTask {
	private Timer timer = null;

	public PeriodicCheckTask(Timer timer) {
		this.timer = timer;
	}
	
	public void run() {
		// Limit-exceeded and invalid-user exceptions end this run without further action, so they
		// never propagate out to the timer thread.
		try {
			if(PinterestEditor.editorOpen || CloudSyncDialog.busy ) {
				// skip while the user is busy in the Pinterest editor or cloud sync
			} else {
				// When the capture check fails, the run returns early and no sync request is made
				// in that cycle.
				if (!CaptureLimits.allowCapture(true, true, false)) {
					return;
				}			
				
				PinterestImportController.getInstance().syncPinterestBoards(true, true, true);
			}
		} catch(PinterestLimitExceedException ple) {
		} catch (PinterestInvalidUserException e) {
		}
	}
}
