package com.taldelin.dralevia.ui.search;

/**
 * Makes the paging session of a search request; the session starts on the request's first page.
 */
public class SearchSessionFactory {

	private final SearchRequest request;

	public SearchSessionFactory(SearchRequest request) {
		this.request = request;
	}

	public SearchSession createSession() throws SearchException {
		// A missing request or URL is reported as a checked SearchException instead of failing
		// later on null.
		if (request == null || request.getUrl() == null) {
			throw new SearchException("The search has no URL", null);
		}
		return new SearchSession(request.getUrl());
	}
}
