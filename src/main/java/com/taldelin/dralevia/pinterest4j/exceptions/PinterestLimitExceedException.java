package com.taldelin.dralevia.pinterest4j.exceptions;

import com.taldelin.dralevia.pinterest.api.PinterestAPIPin;
import com.taldelin.dralevia.pinterest.api.PinterestPage;

import java.util.Collections;
import java.util.List;

/**
 * The Pinterest API rate limit was reached (HTTP 429). The page holds the cursor of the request
 * that failed, so a caller can resume from there once the limit is over; the pins hold those
 * fetched before it (none unless given).
 */
public class PinterestLimitExceedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final PinterestPage page;

	private final List<PinterestAPIPin> pins;

	public PinterestLimitExceedException(String message, PinterestPage page) {
		this(message, page, Collections.<PinterestAPIPin>emptyList());
	}

	public PinterestLimitExceedException(String message, PinterestPage page, List<PinterestAPIPin> pins) {
		super(message);
		this.page = page;
		this.pins = pins;
	}

	public PinterestPage getPage() {
		return page;
	}

	public List<PinterestAPIPin> getPins() {
		return pins;
	}
}
