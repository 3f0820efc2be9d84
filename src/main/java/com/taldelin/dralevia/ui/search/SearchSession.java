package com.taldelin.dralevia.ui.search;

import java.net.URL;

/**
 * The paging session of a search: the URL of the result page it is on.
 */
public class SearchSession {

	private final URL url;

	/**
	 * Package-private, so sessions are made through SearchSessionFactory.
	 */
	SearchSession(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}
}
