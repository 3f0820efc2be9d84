/*
 * Posts a tweet's text by handing SocialShare.share both endpoint URLs, the two preference key
 * names and a form with one "status" field.
 */
package com.taldelin.dralevia.twitter;

import com.taldelin.dralevia.social.SocialShare;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tweets as the user saved in the preferences (twitter_username, twitter_password).
 */
public class TwitterUtil {

	static final String LOGIN_URL = "https://api.twitter.com/oauth/access_token";

	static final String POST_URL = "https://api.twitter.com/1.1/statuses/update.json";

	public void tweetText(Tweet tweet, TweetListener listener) {
		// The only field, "status", carries the tweet's content as set, null included.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("status", tweet.getContent());
		SocialShare.share(LOGIN_URL, POST_URL, "twitter_username", "twitter_password", fields, listener);
	}
}
