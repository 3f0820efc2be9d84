package com.taldelin.dralevia.pinterest.rss;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed lists the vendor publishes for the live recipe feed: the suggested feeds, the feeds
 * selected by default and the video boards. Each list is a text file of
 * "username->boardname->boardId->displayname->displayOrder" lines under {@value #LIST_URL}
 * ({@code default.txt}, {@code selected.txt}, {@code videos.txt}), asked with the partner id of
 * branding.properties. A list that can't be read is empty.
 */
public final class PinterestRss {

	/**
	 * File names and their queries are appended directly, so this must end in a slash.
	 */
	static final String LIST_URL = "http://www.vendor.example/feeds/";

	/**
	 * Milliseconds, used for the connect and read timeouts each.
	 */
	private static final int TIMEOUT = 5000;

	private static PinterestRss instance;

	private PinterestRss() {
	}

	public static synchronized PinterestRss getInstance() {
		if (instance == null) {
			instance = new PinterestRss();
		}
		return instance;
	}

	/**
	 * @param partnerId partner id, may be null
	 * @param premium whether premium feeds are included
	 * @return the suggested feeds
	 */
	public List<RssBoard> getDefaultFeeds(String partnerId, boolean premium) {
		// premium opens the query, so the partner joins with "&":
		// "default.txt?premium=true&partner=x".
		return readList("default.txt?premium=" + premium + partnerParameter(partnerId, "&"));
	}

	/**
	 * @param partnerId partner id, may be null
	 * @return the feeds a new live feed list starts with
	 */
	public List<RssBoard> getDefaultSelectedFeeds(String partnerId) {
		// The partner is the only parameter here, so it opens the query with "?". A null or empty
		// partner is left out.
		return readList("selected.txt" + partnerParameter(partnerId, "?"));
	}

	/** @return the recipe video boards */
	public List<RssBoard> getVideoBoards() {
		return readList("videos.txt");
	}

	private static String partnerParameter(String partnerId, String separator) {
		if (partnerId == null || partnerId.isEmpty()) {
			return "";
		}
		try {
			return separator + "partner=" + URLEncoder.encode(partnerId, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	static List<RssBoard> parse(String text) {
		List<RssBoard> boards = new ArrayList<RssBoard>();
		// Takes both "\n" and "\r\n" line ends.
		for (String line : text.split("\r?\n")) {
			// Limit -1 keeps trailing empty fields, so a line is taken only with exactly five
			// fields, counting empty ones.
			String[] parts = line.split("->", -1);
			if (parts.length == 5) {
				try {
					// Only the order is trimmed; the other fields keep their spaces.
					boards.add(new RssBoard(parts[0], parts[1], parts[2], parts[3], Integer.parseInt(parts[4].trim())));
				} catch (NumberFormatException e) {
					// skip a line without an order number
				}
			}
		}
		return boards;
	}

	private static List<RssBoard> readList(String name) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(LIST_URL + name).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// Any answer other than 200 gives an empty list, as an I/O failure does.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new ArrayList<RssBoard>();
			}
			try (InputStream in = con.getInputStream()) {
				return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			return new ArrayList<RssBoard>();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
