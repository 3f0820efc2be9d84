/*
 * Shows an information message with the application image, then asks the feed manager singleton to
 * refresh its feeds.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedManager;

import org.eclipse.swt.graphics.Image;

final class RefreshFeedsRunnable implements Runnable {
	
	private RefreshFeedsFunction owner;
	
	RefreshFeedsRunnable(RefreshFeedsFunction owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Image image = PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo(AppMessages.getMessage("refresh.feed.title"),
				AppMessages.getMessage("refresh.feed.msg"), image);
		final PinterestFeedManager mgr = PinterestFeedManager.getInstance();
		
		// The notice comes first, so the refresh starts only after showInfo returns.
		mgr.refreshFeeds();
	}
}
