package com.taldelin.dralevia.ui.startpage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of all feeds merged for the start page, with the time they were read.
 */
public class AggregateFeed {

	private final long timestamp;
	private final List<FeedItem> feedItems;

	public AggregateFeed(long timestamp, List<FeedItem> feedItems) {
		this.timestamp = timestamp;
		// A null list becomes an empty one, so getFeedItems never returns null.
		this.feedItems = feedItems == null ? new ArrayList<FeedItem>() : feedItems;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the stored list itself, so changes made by callers change this feed.
	 */
	public List<FeedItem> getFeedItems() {
		return feedItems;
	}
}
