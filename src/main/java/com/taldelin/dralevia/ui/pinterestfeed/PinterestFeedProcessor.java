/*
 * Turns an RSS or XML feed into at most options.getMaxItems() feed items and keeps a JSON copy of
 * them in storage. accepts decides by how the URL path ends. process fetches the text, parses it
 * and writes the copy, and falls back to the stored copy when any of those steps throws. parse
 * reads each item element with the jsoup XML parser and takes its picture from the description
 * HTML or from an enclosure. faviconFor gives each item's icon and returns null unless a subclass
 * overrides it.
 */
package com.taldelin.dralevia.ui.pinterestfeed;

import com.taldelin.dralevia.ui.pinterest.feed.PinterestFeedOptions;
import com.taldelin.dralevia.ui.startpage.FeedListProvider.FeedListEntry;
import com.taldelin.dralevia.ui.startpage.FeedProcessor;
import com.taldelin.dralevia.ui.startpage.FeedStorage;
import com.taldelin.dralevia.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.dralevia.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.dralevia.ui.startpage.model.AggregateFeed;
import com.taldelin.dralevia.ui.startpage.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Reads an RSS feed (a Pinterest board's ".rss"): each item gives title, link, the first image of
 * its description and the description's text. The items read are stored as the feed's source
 * copy; when the feed can't be fetched or read, the stored copy is used.
 */
public class PinterestFeedProcessor implements FeedProcessor {

	private final DefaultResourceFetch fetch;
	private final FeedStorage storage;
	private final PinterestFeedOptions options;

	public PinterestFeedProcessor(DefaultResourceFetch fetch, FeedStorage storage, PinterestFeedOptions options) {
		this.fetch = fetch;
		this.storage = storage;
		// A null options argument falls back to the defaults, so parse can always read the limits.
		this.options = options == null ? new PinterestFeedOptions() : options;
	}

	@Override
	public boolean accepts(FeedListEntry entry) {
		String url = entry.getFeedUrl();
		if (url == null) {
			return false;
		}
		// The query part is cut off first, so "board.rss?page=2" still counts as an RSS path; the
		// check ignores case.
		int query = url.indexOf('?');
		String path = (query >= 0 ? url.substring(0, query) : url).toLowerCase();
		return path.endsWith(".rss") || path.endsWith(".xml") || path.endsWith("/rss");
	}

	@Override
	public List<FeedItem> process(FeedListEntry entry) throws Exception {
		JsonAggregateFeedSerializer serializer = new JsonAggregateFeedSerializer();
		try {
			// An exception from fetch, from parse or from the storage write leads to the
			// stored-copy fallback below.
			List<FeedItem> items = parse(fetch.fetch(entry.getFeedUrl()));
			storage.writeSourceFeed(entry.getFeedUrl(), serializer.serialize(new AggregateFeed(System.currentTimeMillis(), items)));
			return items;
		} catch (Exception e) {
			// Only a non-empty stored copy replaces the error; otherwise the original exception is
			// rethrown to the caller.
			String cached = storage.readSourceFeed(entry.getFeedUrl());
			if (cached == null || cached.isEmpty()) {
				throw e;
			}
			return serializer.deserialize(cached).getFeedItems();
		}
	}

	/** @return the icon of the site an item links to, or null */
	protected String faviconFor(String link) {
		return null;
	}

	List<FeedItem> parse(String rss) {
		// The XML parser keeps RSS tags such as link as ordinary elements with their text, instead
		// of applying HTML rules that treat link as an empty tag.
		Document doc = Jsoup.parse(rss, "", Parser.xmlParser());
		List<FeedItem> items = new ArrayList<FeedItem>();
		for (Element item : doc.getElementsByTag("item")) {
			if (items.size() >= options.getMaxItems()) {
				break;
			}
			String title = childText(item, "title");
			String link = childText(item, "link");
			String html = childText(item, "description");
			// A missing description is parsed as an empty fragment, so its text is "" and no img
			// is found.
			Document description = Jsoup.parseBodyFragment(html == null ? "" : html);
			Element img = description.selectFirst("img[src]");
			String image = img == null ? null : img.attr("src");
			// An item with neither an img in its description nor an enclosure keeps a null image.
			if (image == null) {
				Element enclosure = item.selectFirst("enclosure[url]");
				image = enclosure == null ? null : enclosure.attr("url");
			}
			String text = description.text();
			if (title == null || title.isEmpty()) {
				// A title-less item borrows its description text, cut the same way: with the
				// default limit of 100, commons-lang abbreviate keeps text of up to 100 characters
				// and cuts longer text to 97 characters plus "...".
				title = StringUtils.abbreviate(text, options.getMaxDescriptionLength());
			}
			items.add(new FeedItem(title, StringUtils.abbreviate(text, options.getMaxDescriptionLength()), link, image,
					faviconFor(link)));
		}
		return items;
	}

	private static String childText(Element item, String tag) {
		Element e = item.selectFirst(tag);
		// Returns null only when the tag is absent, while a present but empty tag gives "".
		// selectFirst searches all descendants, so a nested tag of the same name can also match.
		return e == null ? null : e.text().trim();
	}
}
