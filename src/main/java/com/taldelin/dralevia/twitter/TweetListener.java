package com.taldelin.dralevia.twitter;

import com.taldelin.dralevia.social.ShareListener;

/**
 * Follows a tweet.
 */
public interface TweetListener extends ShareListener {
}
