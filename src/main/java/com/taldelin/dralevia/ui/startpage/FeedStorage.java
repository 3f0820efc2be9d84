package com.taldelin.dralevia.ui.startpage;

/**
 * Keeps the aggregated feed (the start page's feeds.json) and the last items read from each
 * source feed, so a feed that can't be fetched is shown from its last copy.
 */
public interface FeedStorage {

	/** @param name file name, null for the default aggregate feed */
	String readAggregateFeed(String name);

	/** @param name file name, null for the default aggregate feed */
	boolean writeAggregateFeed(String name, String value);

	/** @return the stored items of the source feed, or null */
	String readSourceFeed(String sourceUrl);

	/**
	 * Stores the items of one source feed under its URL, so they can be shown when the feed can't
	 * be fetched later.
	 */
	boolean writeSourceFeed(String sourceUrl, String value);
}
