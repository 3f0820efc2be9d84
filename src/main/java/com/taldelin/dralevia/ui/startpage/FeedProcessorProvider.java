package com.taldelin.dralevia.ui.startpage;

import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;

/**
 * Chooses the processor that reads a feed.
 */
public interface FeedProcessorProvider {

	/** @return the processor for the feed, or null when none reads it */
	FeedProcessor getFeedProcessor(FeedListEntry entry);
}
