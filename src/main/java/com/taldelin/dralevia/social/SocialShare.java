/*
 * Reads the saved credentials and trades them for a token in one form post, then sends the
 * caller's fields with that token in a second form post. The listener hears about each step. The
 * second request depends on the first, because its access_token comes from the sign-in answer.
 * Every outcome the method handles ends in one call of completed or failed. loginFailed comes just
 * before failed only when the credentials are missing or refused.
 */
package com.taldelin.dralevia.social;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Posts to a social site with the user name and password saved in the preferences: signs in
 * (form post of username and password, answered with {"access_token": ...}), then posts the
 * fields with the token. Progress: 1 at the start, 3 after signing in, 3 after posting (7).
 */
public final class SocialShare {

	/**
	 * In milliseconds, applied separately to connecting and to reading the answer.
	 */
	private static final int TIMEOUT = 15000;

	private SocialShare() {
	}

	/**
	 * @param loginUrl the site's sign-in address
	 * @param postUrl the site's posting address
	 * @param userKey preference of the user name
	 * @param passwordKey preference of the password
	 * @param fields what is posted
	 */
	public static void share(String loginUrl, String postUrl, String userKey, String passwordKey,
			Map<String, String> fields, ShareListener listener) {
		listener.markProgress(1);
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String user = store.getString(userKey);
		String password = store.getString(passwordKey);
		// Missing or empty credentials stop here, before any request is made.
		if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
			listener.loginFailed();
			listener.failed("Please enter your user name and password.");
			return;
		}
		try {
			Map<String, String> login = new LinkedHashMap<String, String>();
			login.put("username", user);
			login.put("password", password);
			Answer answer = post(loginUrl, login);
			// Only 401 and 403 count as refused credentials and add loginFailed; any other failing
			// status gives failed alone.
			if (answer.status == 401 || answer.status == 403) {
				listener.loginFailed();
				listener.failed("The user name or password was not accepted.");
				return;
			}
			// Only a 200 answer is searched for a token. A 200 whose body is not JSON or lacks
			// access_token also ends here, e.g. as "Signing in failed (200)."
			String token = answer.status == 200 ? token(answer.body) : null;
			if (token == null) {
				listener.failed("Signing in failed (" + answer.status + ").");
				return;
			}
			listener.markProgress(3);
			// A copy, so the caller's map is left unchanged; an access_token already among the
			// fields is replaced by the new one.
			Map<String, String> post = new LinkedHashMap<String, String>(fields);
			post.put("access_token", token);
			answer = post(postUrl, post);
			if (answer.status != 200 && answer.status != 201) {
				listener.failed("Posting failed (" + answer.status + ").");
				return;
			}
			listener.markProgress(3);
			listener.completed();
		} catch (IOException e) {
			listener.failed(e.getMessage());
		}
	}

	/**
	 * Null for a body that is not JSON, is not an object, or has no or a null access_token; a
	 * value getAsString cannot read also lands in the catch.
	 */
	private static String token(String body) {
		try {
			JsonElement e = JsonParser.parseString(body);
			if (e.isJsonObject()) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("access_token") && !o.get("access_token").isJsonNull()) {
					return o.get("access_token").getAsString();
				}
			}
		} catch (RuntimeException e) {
			// not JSON
		}
		return null;
	}

	private static Answer post(String url, Map<String, String> fields) throws IOException {
		StringBuilder form = new StringBuilder();
		// Keys and values are URL-encoded as UTF-8 and null values are sent empty, so {username:
		// "a b", password: "x&y"} becomes username=a+b&password=x%26y.
		for (Map.Entry<String, String> f : fields.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(f.getValue() == null ? "" : f.getValue(), "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			Answer a = new Answer();
			a.status = con.getResponseCode();
			// Answers of 400 and above come on the error stream, which can be null when there is
			// no body; the body is then empty.
			InputStream in = a.status < 400 ? con.getInputStream() : con.getErrorStream();
			a.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (in != null) {
				in.close();
			}
			return a;
		} finally {
			con.disconnect();
		}
	}

	private static final class Answer {
		int status;
		String body;
	}
}
