package com.taldelin.dralevia.fb;

import com.taldelin.dralevia.social.SocialShare;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts to the Facebook feed of the user saved in the preferences (facebook_username,
 * facebook_password).
 */
public class FbUtil {

	static final String LOGIN_URL = "https://www.facebook.com/login.php";

	static final String POST_URL = "https://graph.facebook.com/me/feed";

	public void postToFb(FbPost post, FbListener listener) {
		// Insertion-ordered, so the fields reach SocialShare.share in the order they are put:
		// name, then message.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("name", post.getTitle());
		fields.put("message", post.getDescription());
		SocialShare.share(LOGIN_URL, POST_URL, "facebook_username", "facebook_password", fields, listener);
	}
}
