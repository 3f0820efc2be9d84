package com.taldelin.dralevia.ui.feeds.manager;

import com.taldelin.dralevia.ui.webux.feed.StartPageFeeds;

/**
 * Starts the refresh of the start page's recipe feeds (see StartPageFeeds.refreshFeeds: only in
 * edition 11 and up, in the background).
 */
public class FeedManager {

	private static FeedManager instance;

	/**
	 * Protected, not private, so subclasses and this package can still construct one; other code
	 * goes through getInstance().
	 */
	protected FeedManager() {
	}

	/**
	 * Created on first use; synchronized so concurrent first calls get the same instance.
	 */
	public static synchronized FeedManager getInstance() {
		if (instance == null) {
			instance = new FeedManager();
		}
		return instance;
	}

	/** Refreshes the feeds and then reloads the open start pages. */
	public void refreshFeeds() {
		StartPageFeeds.refreshFeeds(true, null, false, true);
	}

	/** Refreshes the feeds without touching the open start pages. */
	public void refreshFeedsSilently() {
		StartPageFeeds.refreshFeeds(false, null, false, false);
	}
}
