/*
 * Builds the start page's aggregate feed. Each listed feed that has a processor is read on a pool
 * thread, and the results are collected in list order within one shared deadline. Each entry's
 * favicon is stamped on its items, and merge interleaves the lists, dropping repeated source
 * links. setFeedListProvider and setFeedProcessorProvider must be called before aggregateFeeds, or
 * the result is empty.
 */
package com.taldelin.dralevia.ui.startpage.impl;

import com.taldelin.dralevia.ui.startpage.FeedListProvider;
import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;
import com.taldelin.dralevia.ui.startpage.FeedProcessor;
import com.taldelin.dralevia.ui.startpage.FeedProcessorProvider;
import com.taldelin.dralevia.ui.startpage.model.AggregateFeed;
import com.taldelin.dralevia.ui.startpage.model.FeedItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Reads all feeds of the list at the same time and merges their items: one item of each feed in
 * list order, then the second of each, and so on; an item whose link was already taken is left
 * out. A feed that is not read within the timeout (counted from the start), or fails, gives no
 * items.
 */
public class DefaultFeedAggregator {

	/**
	 * The milliseconds for the whole batch: one deadline starts after all feeds are submitted, so
	 * later feeds get only the time left.
	 */
	private final int timeout;
	private FeedListProvider feedListProvider;
	private FeedProcessorProvider feedProcessorProvider;

	/** @param timeout milliseconds each feed is waited for */
	public DefaultFeedAggregator(int timeout) {
		this.timeout = timeout;
	}

	public void setFeedListProvider(FeedListProvider feedListProvider) {
		this.feedListProvider = feedListProvider;
	}

	public void setFeedProcessorProvider(FeedProcessorProvider feedProcessorProvider) {
		this.feedProcessorProvider = feedProcessorProvider;
	}

	public AggregateFeed aggregateFeeds() throws Exception {
		List<FeedListEntry> entries = feedListProvider == null ? new ArrayList<FeedListEntry>()
				: feedListProvider.getFeedList();
		// LinkedHashMap keeps the list order, which decides the merge order.
		Map<FeedListEntry, Future<List<FeedItem>>> futures = new LinkedHashMap<FeedListEntry, Future<List<FeedItem>>>();
		// One thread per feed, capped at 32; at least one, because newFixedThreadPool rejects a
		// size of 0 for an empty list.
		ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(32, entries.size())));
		try {
			for (final FeedListEntry entry : entries) {
				final FeedProcessor processor = feedProcessorProvider == null ? null
						: feedProcessorProvider.getFeedProcessor(entry);
				// An entry with no processor contributes nothing.
				if (processor != null) {
					futures.put(entry, executor.submit(() -> processor.process(entry)));
				}
			}
			List<List<FeedItem>> perFeed = new ArrayList<List<FeedItem>>();
			long deadline = System.currentTimeMillis() + timeout;
			for (Map.Entry<FeedListEntry, Future<List<FeedItem>>> e : futures.entrySet()) {
				try {
					// For example, with a timeout of 5000 ms, if the first feed took 3000 ms, the
					// second waits at most 2000 ms. Once the deadline passes, wait is 0, and only
					// feeds that have already finished are taken.
					long wait = Math.max(0L, deadline - System.currentTimeMillis());
					List<FeedItem> items = e.getValue().get(wait, TimeUnit.MILLISECONDS);
					// A null result is skipped, like an empty feed.
					if (items != null) {
						String favicon = e.getKey().getFaviconUrl();
						if (favicon != null) {
							for (FeedItem item : items) {
								item.setFaviconUrl(favicon);
							}
						}
						perFeed.add(items);
					}
				} catch (Exception ex) {
					// Timeouts, processor failures and interruptions all end here; cancel(true)
					// interrupts a read that is still running, and the feed gives no items.
					e.getValue().cancel(true);
					System.err.println("Feed not read: " + e.getKey().getFeedUrl() + ": " + ex);
				}
			}
			return new AggregateFeed(System.currentTimeMillis(), merge(perFeed));
		} finally {
			// shutdownNow interrupts any reads still running, even when aggregation throws.
			executor.shutdownNow();
		}
	}

	private static List<FeedItem> merge(List<List<FeedItem>> perFeed) {
		List<FeedItem> merged = new ArrayList<FeedItem>();
		Set<String> links = new HashSet<String>();
		int max = 0;
		for (List<FeedItem> items : perFeed) {
			max = Math.max(max, items.size());
		}
		// Round robin by index: feeds [a1, a2] and [b1] give a1, b1, a2.
		for (int i = 0; i < max; i++) {
			for (List<FeedItem> items : perFeed) {
				if (i < items.size()) {
					FeedItem item = items.get(i);
					// Items with no source link are always kept; otherwise HashSet.add returns
					// false for a repeated link, so only the first item with that link in merge
					// order stays.
					if (item.getSourceUrl() == null || item.getSourceUrl().isEmpty() || links.add(item.getSourceUrl())) {
						merged.add(item);
					}
				}
			}
		}
		return merged;
	}
}
