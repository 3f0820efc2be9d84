package com.dralevia.ui;

import com.taldelin.dralevia.twitter.Tweet;
import com.taldelin.dralevia.twitter.TweetListener;
import com.taldelin.dralevia.twitter.TwitterUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Posts a tweet through TwitterUtil and acts as its listener, turning progress callbacks into
 * progress-monitor calls. run must store the monitor before posting starts; callbacks arriving
 * without a monitor are ignored because of the null checks. A failure reaches the UI thread
 * through TweetFailureRunnable, and a failed login clears the stored Twitter credentials.
 */
class TweetTask implements TweetListener, IRunnableWithProgress {
	
	private Tweet tweet;
	
	private IProgressMonitor progressMonitor;
	
	TweetTask(Tweet _tweet) {
		tweet = _tweet;
	}
	
	@Override
	public void completed() {
		if(progressMonitor != null) {
			progressMonitor.done();		
		}
	}

	@Override
	public void failed(String _msg) {
		if(progressMonitor != null) {
			progressMonitor.done();		
		}
		// Runs synchronously on the UI thread because this callback can arrive on the forked
		// worker thread, where SWT dialogs cannot be opened.
		Display.getDefault().syncExec(new TweetFailureRunnable(this, _msg));
	}

	@Override
	public void markProgress(int units) {
		if(progressMonitor != null) {
			progressMonitor.worked(units);		
		}
	}

	@Override
	public void run(IProgressMonitor _monitor)
	{
		progressMonitor = _monitor;
		// Declares 5 units of work in total, which markProgress advances.
		progressMonitor.beginTask("Tweeting...", 5);
		TwitterUtil tweetUtil = new TwitterUtil();
		tweetUtil.tweetText(tweet, this);
	}

	@Override
	public void loginFailed() {
		// Removes the saved username and password preferences.
		PreferenceReset.clearPreferenceValues("twitter_username", "twitter_password");
	}

}
