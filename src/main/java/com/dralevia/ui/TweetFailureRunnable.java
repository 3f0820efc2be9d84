/*
 * Shows the tweet-failed notice with the application image and the given message. TweetTask.failed
 * runs it through Display.syncExec, so the dialog opens on the UI thread while the task's worker
 * thread waits.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

class TweetFailureRunnable implements Runnable {
	
	private TweetTask tweetTask;

	private final String message;

	TweetFailureRunnable(TweetTask _tweetTask, String _message) {
		tweetTask = _tweetTask;
		message = _message;
	}
	
	@Override
	public void run() {
		Image appImage = PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo(AppMessages.getMessage("tweet.failed.title"), message, appImage);
	}
		
}
