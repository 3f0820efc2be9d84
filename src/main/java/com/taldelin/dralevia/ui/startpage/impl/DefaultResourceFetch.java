package com.taldelin.dralevia.ui.startpage.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a web resource as text over HTTP(S), following redirects (also from http to https).
 */
public class DefaultResourceFetch {

	private static final int TIMEOUT = 10000;

	private static final int MAX_REDIRECTS = 5;

	/**
	 * @return the body of the answer, decoded with the charset the answer names (UTF-8 if none)
	 * @throws IOException when the resource can't be read or the answer is not 200
	 */
	public String fetch(String url) throws IOException {
		// Holds the address of the current step; it is replaced at each redirect, while url is
		// kept for the final error message.
		String location = url;
		// Runs MAX_REDIRECTS + 1 times: the first request plus up to five redirects. A sixth
		// redirect leaves the loop and fails.
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			HttpURLConnection con = (HttpURLConnection) new URL(location).openConnection();
			try {
				// Redirects are followed here by hand, because HttpURLConnection does not follow a
				// switch from http to https on its own.
				con.setInstanceFollowRedirects(false);
				con.setConnectTimeout(TIMEOUT);
				con.setReadTimeout(TIMEOUT);
				con.setRequestProperty("Accept", "application/rss+xml, application/json, text/xml, */*");
				int status = con.getResponseCode();
				// A 3xx answer without a Location header is not followed and fails below as "not
				// 200".
				if (status >= 300 && status < 400 && con.getHeaderField("Location") != null) {
					// Location may be relative, so it is resolved against the current address.
					location = new URL(new URL(location), con.getHeaderField("Location")).toString();
					continue;
				}
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + status + " for " + location);
				}
				try (InputStream in = con.getInputStream()) {
					return new String(in.readAllBytes(), charset(con.getContentType()));
				}
			} finally {
				// Runs on every path out of the try: redirect, return or exception.
				con.disconnect();
			}
		}
		throw new IOException("Too many redirects for " + url);
	}

	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// Quotes are removed, so charset="utf-8" gives utf-8. A name that is not
					// supported falls through, and the result is UTF-8.
					String name = part.substring(8).replace("\"", "").trim();
					if (Charset.isSupported(name)) {
						return Charset.forName(name);
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
