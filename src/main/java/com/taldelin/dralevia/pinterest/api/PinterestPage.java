package com.taldelin.dralevia.pinterest.api;

/**
 * A position in a paged Pinterest list: the cursor the next request starts from.
 */
public class PinterestPage {

	/**
	 * Null means the first page of the list.
	 */
	private final String cursor;

	public PinterestPage(String cursor) {
		this.cursor = cursor;
	}

	public String getCursor() {
		return cursor;
	}
}
