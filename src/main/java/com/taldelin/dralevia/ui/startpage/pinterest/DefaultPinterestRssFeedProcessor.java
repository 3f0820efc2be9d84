package com.taldelin.dralevia.ui.startpage.pinterest;

import com.taldelin.dralevia.ui.pinterest.feed.PinterestFeedOptions;
import com.taldelin.dralevia.ui.pinterestfeed.KnownSiteFavIconProvider;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedProcessor;
import com.taldelin.dralevia.ui.startpage.FeedStorage;
import com.taldelin.dralevia.ui.startpage.impl.DefaultResourceFetch;

/**
 * Reads Pinterest board RSS feeds for the start page with the default options, giving each item
 * the icon of the site it links to.
 */
public class DefaultPinterestRssFeedProcessor extends PinterestFeedProcessor {

	private final KnownSiteFavIconProvider faviconProvider;

	public DefaultPinterestRssFeedProcessor(DefaultResourceFetch fetch, FeedStorage storage,
			KnownSiteFavIconProvider faviconProvider) {
		// Every instance uses a fresh default options object; there is no way to pass other
		// options.
		super(fetch, storage, new PinterestFeedOptions());
		this.faviconProvider = faviconProvider;
	}

	@Override
	protected String faviconFor(String link) {
		// Items without a link get a null icon, and so does every item when the provider is null.
		return link == null || faviconProvider == null ? null : faviconProvider.getFaviconUrl(link);
	}
}
