package com.taldelin.dralevia.core.capture;

import com.google.gson.JsonElement;

/**
 * Checks on the values of capture JSON.
 */
public final class JsonSupport {

	private JsonSupport() {
	}

	/** @return true when the value is present, not null and a primitive (string, number, boolean) */
	public static boolean isNonNullPrimitive(JsonElement element) {
		// text() relies on this check so that getAsString is only called on a primitive.
		return element != null && !element.isJsonNull() && element.isJsonPrimitive();
	}
}
