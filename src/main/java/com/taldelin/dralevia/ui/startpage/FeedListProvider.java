package com.taldelin.dralevia.ui.startpage;

import java.util.List;

/**
 * The feeds the start page shows.
 */
public interface FeedListProvider {

	/** @return the name of the list, or null */
	String getFeedListName();

	/** @return the feeds, in the order they are shown */
	List<FeedListEntry> getFeedList();

	/**
	 * One feed: its address and the icon shown with its items (null: found from the items).
	 */
	interface FeedListEntry {

		/**
		 * The address decides which FeedProcessor reads the feed.
		 */
		String getFeedUrl();

		/**
		 * Null keeps the items' own icons. A value replaces the icon of every item of the feed.
		 */
		String getFaviconUrl();
	}
}
