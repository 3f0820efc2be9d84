/*
 * Runnable that posts a GPlus object through GooglePlusUtil inside a progress dialog, and also
 * acts as the listener that receives the posting callbacks. run stores the monitor and starts a
 * 3-unit task before posting, so that later callbacks can report progress to it. failed shows its
 * message on the UI thread through ShareFailedNotifier. loginFailed clears the stored username and
 * password preferences.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.googleplus.GPlus;
import com.taldelin.dralevia.googleplus.GooglePlusListener;
import com.taldelin.dralevia.googleplus.GooglePlusUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class GPlusShareTask implements GooglePlusListener, IRunnableWithProgress{
	private IProgressMonitor monitor;
	private GPlus gplus;

	GPlusShareTask(GPlus gplus){
		this.gplus=gplus;
	}
	@Override
	public void completed() {
		// The monitor is set only in run, so every callback checks it for null.
		if(monitor!=null)
			monitor.done();
	}

	@Override
	public void failed(String message) {
		if(monitor!=null)
			monitor.done();
		// run executes on a forked thread, so the dialog has to be shown through syncExec; this
		// thread blocks until the notifier has run.
		Display.getDefault().syncExec(new ShareFailedNotifier(this ,message));
	}

	@Override
	public void markProgress(int step) {
		if(monitor!=null)
			monitor.worked(step);
	}

	@Override
	public void run(IProgressMonitor monitor) {
		this.monitor = monitor;
		this.monitor.beginTask("Sharing...", 3);
		GooglePlusUtil googlePlusUtil = new GooglePlusUtil();		
		googlePlusUtil.postToGoogle(gplus, this);
	}

	@Override
	public void loginFailed() {
		PreferenceReset.clearPreferenceValues("gplus_username","gplus_password");
	}
}
