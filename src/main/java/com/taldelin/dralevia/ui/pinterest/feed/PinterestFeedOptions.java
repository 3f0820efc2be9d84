package com.taldelin.dralevia.ui.pinterest.feed;

/**
 * How many items of a Pinterest feed are taken and how long their descriptions may be.
 */
public class PinterestFeedOptions {

	private int maxItems = 25;
	private int maxDescriptionLength = 100;

	public int getMaxItems() {
		return maxItems;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public int getMaxDescriptionLength() {
		return maxDescriptionLength;
	}

	public void setMaxDescriptionLength(int maxDescriptionLength) {
		this.maxDescriptionLength = maxDescriptionLength;
	}
}
