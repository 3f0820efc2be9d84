package com.taldelin.dralevia.ui.pinterestfeed;

import com.taldelin.dralevia.ui.webux.feed.FeedFileStorage;

import java.net.URL;
import java.util.Map;

/**
 * The icon shown with a feed item: the favicon of the site the item links to. Icons already known
 * are kept in the feed folder's cache.properties (host = icon URL).
 */
public class KnownSiteFavIconProvider {

	private final FeedFileStorage storage = new FeedFileStorage();

	private Map<String, String> known;

	/**
	 * @param pageUrl the address of the item's page
	 * @return the icon URL, or null when the address has no host
	 */
	public synchronized String getFaviconUrl(String pageUrl) {
		String host;
		String scheme;
		try {
			URL url = new URL(pageUrl);
			host = url.getHost();
			scheme = url.getProtocol();
		} catch (Exception e) {
			return null;
		}
		// Addresses such as "file:/x" parse but have an empty host, so they get no icon.
		if (host == null || host.isEmpty()) {
			return null;
		}
		// The cache is read from the feed folder on first use only, then kept in memory.
		if (known == null) {
			known = storage.readFaviconUrlCache();
		}
		String icon = known.get(host);
		// An unknown host gets "/favicon.ico" at its root. Each new host rewrites the whole cache
		// file.
		if (icon == null) {
			icon = scheme + "://" + host + "/favicon.ico";
			known.put(host, icon);
			storage.writeFaviconUrlCache(known);
		}
		return icon;
	}
}
