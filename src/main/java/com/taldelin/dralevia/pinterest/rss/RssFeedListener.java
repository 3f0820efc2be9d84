package com.taldelin.dralevia.pinterest.rss;

/**
 * Follows a feed refresh.
 */
public interface RssFeedListener {

	/** One feed was read. */
	void setWorked();

	/** All feeds were read. */
	void completed();

	/** @return a recipe of the library as a feed item, or null */
	RssPin getRandomRecipe();
}
