package com.taldelin.dralevia.ui.pinterest.feed;

/**
 * How many items of a Pinterest feed are taken and how long their descriptions may be.
 */
public class PinterestFeedOptions {

	/**
	 * Fixed limits: at most 25 items per feed. abbreviate cuts text to 100 characters, and those
	 * 100 include the "...".
	 */
	private final int maxItems = 25;
	private final int maxDescriptionLength = 100;

	public int getMaxItems() {
		return maxItems;
	}

	public int getMaxDescriptionLength() {
		return maxDescriptionLength;
	}
}
