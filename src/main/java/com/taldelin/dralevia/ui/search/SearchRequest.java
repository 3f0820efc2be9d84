package com.taldelin.dralevia.ui.search;

import java.net.URL;

/**
 * One search as sent: the URL of its first result page.
 */
public class SearchRequest {

	private final URL url;

	/**
	 * The URL may be null, and SearchSessionFactory rejects such a request.
	 */
	public SearchRequest(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}
}
