/*
 * Runnable that shows the feed-refresh info box with the app image, then asks FeedManager to
 * refresh the feeds silently. Because it creates SWT images and dialogs, run must execute on the
 * UI thread.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.feeds.manager.FeedManager;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

/**
 * Shows the feed refresh notice and refreshes the feeds.
 */
class ReloadTask implements Runnable{
	private HomeEditorServlet owner;

	ReloadTask(HomeEditorServlet master){
		owner=master;
	}
	@Override
	public void run() {
		final Image mImage = PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo(AppMessages.getMessage("refresh.feed.title"), AppMessages.getMessage("refresh.feed.msg"), mImage);
		FeedManager.getInstance().refreshFeedsSilently();
	}
}
