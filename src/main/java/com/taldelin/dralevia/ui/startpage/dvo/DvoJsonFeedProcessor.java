package com.taldelin.dralevia.ui.startpage.dvo;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;
import com.taldelin.dralevia.ui.startpage.FeedProcessor;
import com.taldelin.dralevia.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.dralevia.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.dralevia.ui.startpage.model.FeedItem;

import java.util.List;

/**
 * Reads the program's own JSON feeds (the feed format of feeds.json): the random recipe feed,
 * made from the library's recipes with photos (CookbookActions.buildFeedJson), and the recipe of
 * the day/week feeds of the cloud service.
 */
public class DvoJsonFeedProcessor implements FeedProcessor {

	/**
	 * This address is only compared, never fetched. Its items are built from the local library.
	 */
	static final String RANDOM_RECIPE_FEED = "http://localhost:5918/random-recipe.dralevia";

	private final DefaultResourceFetch fetch = new DefaultResourceFetch();

	@Override
	public boolean accepts(FeedListEntry entry) {
		String url = entry.getFeedUrl();
		if (url == null) {
			return false;
		}
		// Matched by exact address, a "/social/recipe-of-" path or a ".json" ending. Any other
		// feed is left to other processors.
		return url.equals(RANDOM_RECIPE_FEED) || url.contains("/social/recipe-of-") || url.endsWith(".json");
	}

	@Override
	public List<FeedItem> process(FeedListEntry entry) throws Exception {
		// Both sources must use the aggregate feed JSON format, since one deserializer reads them.
		String json = entry.getFeedUrl().equals(RANDOM_RECIPE_FEED) ? CookbookActions.buildFeedJson()
				: fetch.fetch(entry.getFeedUrl());
		return new JsonAggregateFeedSerializer().deserialize(json).getFeedItems();
	}
}
