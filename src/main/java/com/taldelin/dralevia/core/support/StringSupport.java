package com.taldelin.dralevia.core.support;

/**
 * Null-safe string checks.
 */
public final class StringSupport {

	private StringSupport() {
		// exists only to defeat instantiation.
	}

	/**
	 * @param value the text.
	 * @return true if the text is null, empty or only whitespace.
	 */
	public static boolean isBlank(String value) {
		// trim() strips only characters up to U+0020, so a non-breaking space (U+00A0) is not
		// blank.
		return value == null || value.trim().isEmpty();
	}

	/**
	 * @param value the value; its text is checked.
	 * @return true if the value is null or its text is empty.
	 */
	public static boolean isEmpty(Object value) {
		// Goes by toString(): an object whose text is "" counts as empty, but "  " does not.
		return value == null || value.toString().isEmpty();
	}

	/**
	 * @param value the text.
	 * @return the text without any whitespace; null stays null.
	 */
	public static String removeAllWhitespace(String value) {
		if (value == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			// isWhitespace excludes non-breaking spaces such as U+00A0; isSpaceChar catches those.
			if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
