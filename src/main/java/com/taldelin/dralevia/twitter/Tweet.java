package com.taldelin.dralevia.twitter;

/**
 * The text of a tweet.
 */
public class Tweet {

	/**
	 * Sent as the "status" field. It is null until set.
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
