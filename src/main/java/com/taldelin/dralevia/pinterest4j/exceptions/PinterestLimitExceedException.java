package com.taldelin.dralevia.pinterest4j.exceptions;

import com.taldelin.dralevia.pinterest.api.PinterestPage;

/**
 * The Pinterest API rate limit was reached (HTTP 429). The page holds the cursor of the request
 * that failed, so a caller can resume from there once the limit is over.
 */
public class PinterestLimitExceedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * A caller resumes from this page's cursor, so it has to be the page of the request that
	 * failed.
	 */
	private final PinterestPage page;

	public PinterestLimitExceedException(String message, PinterestPage page) {
		super(message);
		this.page = page;
	}

	public PinterestPage getPage() {
		return page;
	}
}
