package com.taldelin.dralevia.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for reading the answers of HTTP posts and gets.
 */
public final class PostUtility {

	private PostUtility() {
	}

	/**
	 * Reads the whole body of a response as text, in the charset the response names (UTF-8 when
	 * it names none), and releases the entity.
	 *
	 * @param entity the response entity; null gives an empty string.
	 * @return the body text; an empty string when it cannot be read.
	 */
	public static String readHtml(HttpEntity entity) {
		// A response without a body gives an empty string.
		if (entity == null) {
			return "";
		}
		try {
			// UTF-8 is used only when the response's Content-Type names no charset.
			return EntityUtils.toString(entity, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs after a failed read as well, so the connection is released either way.
			EntityUtils.consumeQuietly(entity);
		}
	}
}
