package com.taldelin.dralevia.ui.startpage;

import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;
import com.taldelin.dralevia.ui.startpage.model.FeedItem;

import java.util.List;

/**
 * Reads the items of one kind of feed.
 */
public interface FeedProcessor {

	/** @return true when this processor reads the feed */
	boolean accepts(FeedListEntry entry);

	/** @return the feed's items, in the feed's order */
	List<FeedItem> process(FeedListEntry entry) throws Exception;
}
