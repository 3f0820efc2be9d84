/*
 * Holds a feed url and hands it out through the feed list entry interface.
 */
package com.taldelin.dralevia.ui.webux.feed;

import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;

/**
 * Feed Entry Details
 *
 */
public final class FeedEntry implements FeedListEntry {
	
	private final String feedUrl;
	private final String faviconUrl;
	
	public FeedEntry(final String feedUrl, final String faviconUrl) {
		this.feedUrl = feedUrl;
		this.faviconUrl = null;
	}
	
	@Override
	public final String getFeedUrl() {
		return feedUrl;
	}
	
	@Override
	public final String getFaviconUrl() {
		return faviconUrl;
	}
	
	@Override
	public final String toString() {
	    // toString yields the feed url, so an entry prints as its address.
	    return feedUrl;
	}

}
