/*
 * Runs a Facebook post through FbUtil and turns FbUtil's listener callbacks into progress-monitor
 * updates. run must be called first, because it stores the monitor the other callbacks use.
 * Failures are shown on the UI thread, and a failed login clears the saved credentials.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.fb.FbListener;
import com.taldelin.dralevia.fb.FbPost;
import com.taldelin.dralevia.fb.FbUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Posts to Facebook and reports the progress
 *
 * 
 */
class FbPostTask implements FbListener, IRunnableWithProgress
{
	/**
	 * The post we are going to send
	 */
	private FbPost post;
	
	/**
	 * The progress monitor for the task
	 */
	private IProgressMonitor monitor;
	
	/**
	 * Constructor
	 * @param post
	 */
	FbPostTask(final FbPost post)
	{
		super();
		
		this.post = post;
	}
	
	public void completed()
	{
		// A callback that arrives before run has no monitor yet and is ignored.
		if(monitor != null)
			monitor.done();
	}

	public void failed(final String errorMessage)
	{
		if(monitor != null)
		{
			monitor.done();
		}
		
		// When forked, the task runs off the UI thread, so the message is handed to the display
		// thread and this call waits until the runnable finishes.
		Display.getDefault().syncExec(new FbPostFailureRunnable(this,errorMessage));
	}

	public void markProgress(final int amount)
	{
		if(monitor != null)
			monitor.worked(amount);
	}

	public void run(IProgressMonitor newMonitor)
	{
		this.monitor = newMonitor;
		// Seven work units in total; the amounts FbUtil passes to markProgress count against this.
		monitor.beginTask("Posting to Facebook...", 7);
		FbUtil util = new FbUtil();
		util.postToFb(post, this);
	}

	public void loginFailed()
	{
		// Removes the stored Facebook username and password preferences so they are not reused.
		PreferenceReset.clearPreferenceValues("facebook_username", "facebook_password");
	}
}
