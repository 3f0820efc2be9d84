package com.taldelin.dralevia.pinterest;

/**
 * Asked what to do when the Pinterest API rate limit is reached while pins are fetched.
 */
public interface PinterestLimitExceedListener {

	/**
	 * @return 1 to stop fetching, any other value to wait and go on
	 */
	int apiLimitExceeded();
}
