/*
 * Builds feed items for Pinterest board feeds without fetching anything, using pins already held
 * in a map keyed by board id. Both accepts and process find the pins through pins, which uses the
 * feed URL's file name without its extension as the key. A feed is therefore accepted only when
 * its board has at least one pin. process turns those pins into items up to the options' limit and
 * writes them to storage as a JSON aggregate feed before returning them.
 */
package com.taldelin.dralevia.ui.pinterest.feed;

import com.taldelin.dralevia.pinterest.api.PinterestAPIPin;
import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;
import com.taldelin.dralevia.ui.startpage.FeedProcessor;
import com.taldelin.dralevia.ui.startpage.FeedStorage;
import com.taldelin.dralevia.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.dralevia.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.dralevia.ui.startpage.model.AggregateFeed;
import com.taldelin.dralevia.ui.startpage.model.FeedItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Makes the feed of a Pinterest board ("https://www.pinterest.com/user/board.rss") from the pins
 * the live feed editor already fetched for that board (pins by board id), and stores them as the
 * board's source copy.
 */
public class PinterestPinFeedProcessor implements FeedProcessor {

	private final FeedStorage storage;
	private final Map<String, List<PinterestAPIPin>> pinsByBoard;
	/**
	 * Fixed limits: at most 25 items, with descriptions cut to 100 characters.
	 */
	private final PinterestFeedOptions options = new PinterestFeedOptions();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PinterestPinFeedProcessor(DefaultResourceFetch fetch, FeedStorage storage, Map pinsByBoard) {
		this.storage = storage;
		this.pinsByBoard = pinsByBoard;
	}

	@Override
	public boolean accepts(FeedListEntry entry) {
		List<PinterestAPIPin> pins = pins(entry);
		return pins != null && !pins.isEmpty();
	}

	@Override
	public List<FeedItem> process(FeedListEntry entry) throws Exception {
		List<FeedItem> items = new ArrayList<FeedItem>();
		for (PinterestAPIPin pin : pins(entry)) {
			if (items.size() >= options.getMaxItems()) {
				break;
			}
			String image = null;
			if (pin.getImage() != null && !pin.getImage().isEmpty()) {
				// Prefers the "original" size; otherwise it takes whichever entry the map's
				// iterator gives first.
				PinterestAPIPin.Image original = pin.getImage().get("original");
				image = (original != null ? original : pin.getImage().values().iterator().next()).getUrl();
			}
			String note = pin.getNote() == null ? "" : pin.getNote();
			// Falls back to the pin's own page URL when the pin has no outside link.
			String link = pin.getLink() != null && !pin.getLink().isEmpty() ? pin.getLink() : pin.getUrl();
			String favicon = null;
			try {
				URL u = new URL(link);
				favicon = u.getProtocol() + "://" + u.getHost() + "/favicon.ico";
			} catch (Exception e) {
				// no icon for a pin without a link
			}
			// Title and description are the same abbreviated note, so a pin without a note gives
			// two empty texts.
			items.add(new FeedItem(StringUtils.abbreviate(note, options.getMaxDescriptionLength()),
					StringUtils.abbreviate(note, options.getMaxDescriptionLength()), link, image, favicon));
		}
		storage.writeSourceFeed(entry.getFeedUrl(),
				new JsonAggregateFeedSerializer().serialize(new AggregateFeed(System.currentTimeMillis(), items)));
		return items;
	}

	private List<PinterestAPIPin> pins(FeedListEntry entry) {
		// A feed URL that does not end in ".rss" (in any case) never matches a board.
		if (pinsByBoard == null || entry.getFeedUrl() == null || !entry.getFeedUrl().toLowerCase().endsWith(".rss")) {
			return null;
		}
		// For example, ".../user/board.rss" looks up the key "board"; a board missing from the map
		// gives null.
		return pinsByBoard.get(FilenameUtils.getBaseName(entry.getFeedUrl()));
	}
}
