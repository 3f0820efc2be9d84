package com.taldelin.dralevia.ui.model;

import com.taldelin.dralevia.ui.query.SearchQuery;

/**
 * The internet recipe search last started in the internet search editor. The editor input keeps
 * it for back/forward navigation, and the search pages ask the current one for its query text.
 */
public class InternetSearch {

	/**
	 * The orders a result list can be sorted in.
	 */
	public enum SortType {
		NONE, TITLE, PHOTO, DOMAIN, RATING
	}

	/**
	 * Only one search is current at a time. Reads and writes go through the class lock.
	 */
	private static InternetSearch internetSearch;

	private final SearchQuery query;

	private InternetSearch(SearchQuery query) {
		this.query = query;
	}

	/**
	 * Makes a search for the query and remembers it as the current one.
	 */
	public static synchronized InternetSearch initialize(SearchQuery query) {
		// Replaces the current search for every caller. Holders of the old instance keep its
		// query.
		internetSearch = new InternetSearch(query);
		return internetSearch;
	}

	/**
	 * @return the current search, or null when no structured search has been started.
	 */
	public static synchronized InternetSearch getInternetSearch() {
		return internetSearch;
	}

	public SearchQuery getQuery() {
		return query;
	}

	/**
	 * @return the query as one text, "" when there is no query.
	 */
	public String getQueryString() {
		// A search made with a null query gives "" rather than failing.
		return query == null ? "" : query.getQueryString();
	}
}
