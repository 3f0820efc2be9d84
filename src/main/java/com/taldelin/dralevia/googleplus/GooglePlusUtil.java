/*
 * Shares to Google+ through SocialShare.share, passing the login and post addresses, the
 * preference keys of the saved credentials, and the share's description as its only field.
 */
package com.taldelin.dralevia.googleplus;

import com.taldelin.dralevia.social.SocialShare;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shares to Google+ as the user saved in the preferences (gplus_username, gplus_password).
 */
public class GooglePlusUtil {

	static final String LOGIN_URL = "https://accounts.google.com/o/oauth2/token";

	static final String POST_URL = "https://www.googleapis.com/plus/v1/people/me/activities";

	public void postToGoogle(GPlus gplus, GooglePlusListener listener) {
		// A LinkedHashMap keeps the fields in the order they are put, and accepts a null
		// description.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("content", gplus.getDescription());
		SocialShare.share(LOGIN_URL, POST_URL, "gplus_username", "gplus_password", fields, listener);
	}
}
