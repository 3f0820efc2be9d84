package com.taldelin.dralevia.ui.startpage.impl;

import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;
import com.taldelin.dralevia.ui.startpage.FeedProcessor;
import com.taldelin.dralevia.ui.startpage.FeedProcessorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each feed the first processor of the list that reads it.
 */
public class DefaultFeedProcessorProvider implements FeedProcessorProvider {

	private final List<FeedProcessor> processors = new ArrayList<FeedProcessor>();

	/** @param processors FeedProcessors, in the order they are asked */
	@SuppressWarnings("rawtypes")
	public DefaultFeedProcessorProvider(List processors) {
		for (Object p : processors) {
			// Each element must be a FeedProcessor, or the cast fails here.
			this.processors.add((FeedProcessor) p);
		}
	}

	@Override
	public FeedProcessor getFeedProcessor(FeedListEntry entry) {
		// Order matters: the first processor that accepts wins, so specific processors must come
		// before general ones.
		for (FeedProcessor p : processors) {
			if (p.accepts(entry)) {
				return p;
			}
		}
		return null;
	}
}
