package com.taldelin.dralevia.ui.lookup;

import com.taldelin.dralevia.core.support.PlatformSupport;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Looks up one result of the internet recipe search by its key: the recipe search service
 * answers the result's details as JSON (http://search.vendor.example/api/v2/search/lookup?k=).
 */
public final class LookupService {

	static final String LOOKUP_URL = "http://search.vendor.example/api/v2/search/lookup";

	private static LookupService instance;

	private LookupService() {
	}

	public static synchronized LookupService getInstance() {
		if (instance == null) {
			instance = new LookupService();
		}
		return instance;
	}

	/**
	 * @param key the result key given by the search
	 * @return the answer of the search service, or "Lookup Failed."
	 */
	public String lookup(String key) {
		if (key == null || key.isEmpty()) {
			return "Lookup Failed.";
		}
		HttpURLConnection con = null;
		try {
			// The key and the platform name are URL-encoded, so spaces or "&" in them cannot break
			// the query.
			con = (HttpURLConnection) new URL(LOOKUP_URL + "?k=" + URLEncoder.encode(key, "UTF-8") + "&p="
					+ URLEncoder.encode(PlatformSupport.osName(), "UTF-8")).openConnection();
			// Ten-second connect and read limits keep an unreachable service from blocking the
			// caller indefinitely.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Any status but 200 is a failure, and the body is then not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Lookup Failed.";
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Every error, including a malformed URL or an I/O failure, yields the same failure
			// text.
			return "Lookup Failed.";
		} finally {
			if (con != null) {
				// Runs on every path, including the early returns.
				con.disconnect();
			}
		}
	}
}
