/*
 * Runs the feed refresh that fills the home page's feeds.json, starting from a Pinterest board's
 * files. The test writes a board and three pins as JSON under StandIns.start(). refresh aggregates
 * the one RSS feed URL and writes the serialized result to StartPageFeeds.feedStorage.
 * StartPageFeeds.loadCachedFeed then reads it back for the assertions. A second refresh, after the
 * board is deleted, shows what an unreadable board leaves in place.
 */
package com.taldelin.dralevia.ui.webux.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.pinterestfeed.KnownSiteFavIconProvider;
import com.taldelin.dralevia.ui.startpage.FeedListProvider;
import com.taldelin.dralevia.ui.startpage.dvo.DvoJsonFeedProcessor;
import com.taldelin.dralevia.ui.startpage.impl.DefaultFeedAggregator;
import com.taldelin.dralevia.ui.startpage.impl.DefaultFeedProcessorProvider;
import com.taldelin.dralevia.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.dralevia.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.dralevia.ui.startpage.pinterest.DefaultPinterestRssFeedProcessor;

/**
 * Refreshing the live feeds of the home page: a Pinterest board's RSS feed is read, aggregated and
 * kept in feeds.json, which the home page loads. (StartPageFeeds.refreshFeeds only runs in the
 * v11 edition; this starts behind that gate with the aggregation FeedRefreshThread runs.)
 */
@RunWith(TestRuntime.class)
public class StartPageFeedsTest {

	/** One refresh as FeedRefreshThread does it, over the given feed. */
	private static void refresh(String feedUrl) throws Exception {
		DefaultFeedAggregator aggregator = new DefaultFeedAggregator(10000);
		aggregator.setFeedListProvider(new FeedListProvider() {
			public String getFeedListName() {
				return null;
			}

			public List<FeedListEntry> getFeedList() {
				// The feed list holds only the given URL; the list name and the entry's second
				// value are null.
				return Collections.<FeedListEntry> singletonList(new FeedEntry(feedUrl, null));
			}
		});
		// Two processors are offered. The Pinterest one fetches through DefaultResourceFetch and
		// is handed the same feedStorage that receives the aggregate.
		aggregator.setFeedProcessorProvider(new DefaultFeedProcessorProvider(Arrays.asList(
				new DefaultPinterestRssFeedProcessor(new DefaultResourceFetch(), StartPageFeeds.feedStorage,
						new KnownSiteFavIconProvider()), new DvoJsonFeedProcessor())));
		StartPageFeeds.feedStorage.writeAggregateFeed(null,
				new JsonAggregateFeedSerializer().serialize(aggregator.aggregateFeeds()));
	}

	@Test
	public void boardPinsReachFeedsJsonAndStayWhenTheBoardCannotBeRead() throws Exception {
		// The path repeats the user and board of the feed URL refreshed below, feedcook5 and
		// t5-weeknight.
		File board = new File(StandIns.start(), "pinterest/boards/feedcook5/t5-weeknight");
		board.mkdirs();
		Files.write(new File(board, "board.json").toPath(),
				"{\"id\":\"9101\",\"name\":\"Weeknight T5\",\"description\":\"Fast dinners\"}".getBytes(StandardCharsets.UTF_8));
		StringBuilder pins = new StringBuilder("[");
		String[] notes = { "Ginger beef stir fry", "Lemon chicken", "Pea soup" };
		for (int i = 0; i < notes.length; i++) {
			// Each pin gets id "910100" + i, a link and image named by i, and its note. For
			// example, i = 0 gives id 9101000, links ending 0.html and 0.jpg, and note "Ginger
			// beef stir fry". A comma precedes every pin but the first.
			pins.append(i == 0 ? "" : ",").append("{\"id\":\"910100").append(i).append("\",\"link\":\"http://www.recipe-blog.example/t5/")
					.append(i).append(".html\",\"note\":\"").append(notes[i]).append("\",\"image\":{\"original\":{\"url\":")
					.append("\"http://www.recipe-blog.example/t5/").append(i).append(".jpg\"}}}");
		}
		Files.write(new File(board, "pins.json").toPath(), pins.append("]").toString().getBytes(StandardCharsets.UTF_8));
		FileSupport.getFeedFile(null).mkdirs();

		refresh("https://www.pinterest.com/feedcook5/t5-weeknight.rss");

		JsonObject feeds = JsonParser.parseString(StartPageFeeds.loadCachedFeed()).getAsJsonObject();
		// One item per pin, in pins.json order, as the loop below checks by index.
		assertEquals(3, feeds.get("itemCount").getAsInt());
		JsonArray items = feeds.getAsJsonArray("feedItems");
		for (int i = 0; i < notes.length; i++) {
			JsonObject item = items.get(i).getAsJsonObject();
			assertEquals(notes[i], item.get("title").getAsString());
			// The source URL is the pin's page built from its id, not the pin's link: i = 0 gives
			// /pin/9101000/.
			assertEquals("https://www.pinterest.com/pin/910100" + i + "/", item.get("sourceUrl").getAsString());
			assertEquals("http://www.recipe-blog.example/t5/" + i + ".jpg", item.get("imageUrl").getAsString());
			assertEquals("https://www.pinterest.com/favicon.ico", item.get("faviconUrl").getAsString());
		}
		// the home page opens an item at its pin's page, which leads on to the recipe
		String pin = new String(new URL(items.get(0).getAsJsonObject().get("sourceUrl").getAsString()).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		assertTrue(pin, pin.contains("<a href=\"http://www.recipe-blog.example/t5/0.html\">"));

		// With the board gone, the second refresh cannot read it, yet feeds.json keeps the three
		// items from the first refresh, with "Pea soup" still last.
		FileUtils.deleteDirectory(board);
		refresh("https://www.pinterest.com/feedcook5/t5-weeknight.rss");

		JsonObject again = JsonParser.parseString(StartPageFeeds.loadCachedFeed()).getAsJsonObject();
		assertEquals(3, again.get("itemCount").getAsInt());
		assertEquals("Pea soup", again.getAsJsonArray("feedItems").get(2).getAsJsonObject().get("title").getAsString());
	}
}
