package com.taldelin.dralevia.ui.pinterest.feed;

import com.taldelin.dralevia.ui.startpage.impl.DefaultFeedProcessorProvider;

import java.util.List;

/**
 * Gives each feed of the live feed editor the first processor of the list that reads it.
 */
public class ListFeedProcessorProvider extends DefaultFeedProcessorProvider {

	/** @param processors FeedProcessors, in the order they are asked */
	@SuppressWarnings("rawtypes")
	public ListFeedProcessorProvider(List processors) {
		// List order matters. Put the more specific processors first, because the earliest one
		// that accepts a feed handles it.
		super(processors);
	}
}
