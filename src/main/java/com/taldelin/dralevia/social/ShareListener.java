package com.taldelin.dralevia.social;

/**
 * Follows a post to a social site.
 */
public interface ShareListener {

	/**
	 * amount is added to the progress so far. SocialShare reports 1, 3 and 3, for a total of 7.
	 */
	void markProgress(int amount);

	void completed();

	void failed(String errorMessage);

	/** The site refused the saved user name and password. */
	void loginFailed();
}
