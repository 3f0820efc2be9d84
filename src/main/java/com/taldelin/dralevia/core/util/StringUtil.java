package com.taldelin.dralevia.core.util;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang.math.Fraction;

/**
 * String helpers for SQL text, quantities, flags and printed XML.
 */
public final class StringUtil {

	/** Joins values with ", ", for example "a, b, c". */
	public static final Joiner COMMA_JOINER = new Joiner(", ");

	private StringUtil() {
		// exists only to defeat instantiation.
	}

	/**
	 * Makes a text safe to place inside an SQL string literal by doubling its single quotes, so
	 * "Grandma's" becomes "Grandma''s".
	 *
	 * @param value the text; null gives "".
	 * @return the escaped text.
	 */
	public static String escape(String value) {
		if (value == null) {
			return "";
		}
		// Only single quotes are doubled, so the result is meant only for the inside of a '...'
		// literal.
		return value.replace("'", "''");
	}

	/**
	 * Reads a stored flag value: a Boolean as it is, a number as true when not 0 (as the TINYINT
	 * columns store it), a text as true when it is "true", "yes" or a non-zero number.
	 *
	 * @param value the stored value.
	 * @return the flag; false for null or anything else.
	 */
	public static boolean getBooleanForValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			// intValue truncates, so 0.5 reads as false, and a long whose low 32 bits are 0 also
			// reads as false.
			return ((Number) value).intValue() != 0;
		}
		if (value != null) {
			final String text = value.toString().trim();
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes")) {
				return true;
			}
			try {
				// "1" and "-1" are true and "0" is false; "1.0" does not parse and gives false.
				return Integer.parseInt(text) != 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Parses a quantity such as "3", "0.5", "3/4" or "1 1/2" (runs of spaces count as one).
	 *
	 * @param value the quantity text.
	 * @return the fraction; the {@link Fraction#ZERO} constant itself when the text is empty or not a
	 *         quantity, so callers can tell it apart from a parsed "0".
	 */
	public static Fraction getFraction(String value) {
		if (value == null) {
			return Fraction.ZERO;
		}
		// Fraction.getFraction takes a single space between the whole and the fractional part, so
		// "1  1/2" and tab-separated input must be collapsed first.
		final String text = value.trim().replaceAll("\\s+", " ");
		if (text.isEmpty()) {
			return Fraction.ZERO;
		}
		try {
			return Fraction.getFraction(text);
		} catch (NumberFormatException e) {
			return Fraction.ZERO;
		} catch (ArithmeticException e) {
			return Fraction.ZERO;
		}
	}

	/**
	 * Prepares a text for an XML text node of the print documents: null becomes "", and characters
	 * XML 1.0 cannot hold (control characters other than tab, line feed and carriage return, lone
	 * surrogates, U+FFFE/U+FFFF) are removed.
	 *
	 * @param value the text.
	 * @return the text for the XML document.
	 */
	public static String tranformString(String value) {
		if (value == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			// A valid surrogate pair is kept whole; ++i consumes its low half so that half is not
			// tested alone.
			if (Character.isHighSurrogate(c) && i + 1 < value.length()
					&& Character.isLowSurrogate(value.charAt(i + 1))) {
				sb.append(c).append(value.charAt(++i));
			} else if (c == '\t' || c == '\n' || c == '\r'
					|| (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins values with a separator.
	 */
	public static final class Joiner {

		private final String separator;

		Joiner(String separator) {
			this.separator = separator;
		}

		/**
		 * @param values the values; null entries are skipped.
		 * @return the values' texts joined by the separator.
		 */
		public String join(Iterable<?> values) {
			final StringBuilder sb = new StringBuilder();
			if (values != null) {
				final Iterator<?> it = values.iterator();
				while (it.hasNext()) {
					final Object v = it.next();
					if (v == null) {
						continue;
					}
					// The check is on length, so a leading value whose text is empty adds no
					// separator before the next one.
					if (sb.length() > 0) {
						sb.append(separator);
					}
					sb.append(v);
				}
			}
			return sb.toString();
		}

		/**
		 * @param values the values; null entries are skipped.
		 * @return the values' texts joined by the separator.
		 */
		public String join(Object[] values) {
			return values == null ? "" : join(Arrays.asList(values));
		}
	}
}
