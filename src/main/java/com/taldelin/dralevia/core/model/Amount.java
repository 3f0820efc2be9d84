package com.taldelin.dralevia.core.model;

import org.apache.commons.lang.math.Fraction;

/**
 * A quantity with its unit, as stored in pairs of columns: INGREDIENT.AMOUNT_QTY /
 * AMOUNT_QTY_STRING / AMOUNT_UNIT, BRAND.PACKAGE_QTY_STRING / PACKAGE_UNIT,
 * BRAND.SERVING_QTY_STRING / SERVING_UNIT, UNIT_EQUIVALENT.VOLUME_QTY_STRING / VOLUME_UNIT, ...
 * <p>
 * quantityString is the text shown and typed ("1 1/2", "0.5", "½", "a pinch"); quantity is its
 * numeric value, or null when the text is not a number. Setting the string also sets the value;
 * setting the value leaves the string alone.
 */
public class Amount {

	private Fraction quantity;
	private String quantityString;
	private Unit unit;

	public Fraction getQuantity() {
		return quantity;
	}

	public void setQuantity(Fraction quantity) {
		this.quantity = quantity;
	}

	public String getQuantityString() {
		return quantityString;
	}

	/** Sets the text and parses it into the quantity (null when it is not a number). */
	public void setQuantityString(String quantityString) {
		this.quantityString = quantityString;
		// Kept in step: setting the text always replaces quantity, with null for text like "a
		// pinch".
		this.quantity = parseQuantity(quantityString);
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	/**
	 * Parses a typed quantity: whole numbers ("2"), decimals ("0.5", "0,5"), fractions ("3/4"),
	 * mixed numbers ("1 1/2", "1-1/2"), unicode fractions ("½", "1½", "3⁄4"). For a range
	 * ("1-2", "1 to 2") the first value is used. Returns null for empty or non-numeric text.
	 */
	public static Fraction parseQuantity(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		if (s.isEmpty()) {
			return null;
		}
		// Fraction slash and division slash become '/', so "3⁄4" matches the pattern below.
		s = s.replace('\u2044', '/').replace('\u2215', '/');
		// Runs before the comma and range steps, which need plain digits and '/'.
		s = replaceVulgarFractions(s);
		// Only a comma between digits is a decimal mark: "0,5" gives "0.5".
		s = s.replaceAll("(\\d),(\\d)", "$1.$2");
		// "1-1/2" is a mixed number; "1-2" and "1 to 2" are ranges, the first value is used.
		s = s.replaceAll("^(\\d+)\\s*-\\s*(\\d+/\\d+)", "$1 $2");
		// Cuts at the first dash, en dash or word "to": "1-2" gives "1", "2 to 3" gives "2". Must
		// follow the mixed-number rewrite, else "1-1/2" would become 1.
		s = s.replaceAll("\\s*(-|\u2013|\\bto\\b).*$", "");
		s = s.replaceAll("\\s+", " ").trim();
		// Anything left, like "1.5/2" or "a pinch", is not a number.
		if (!s.matches("\\d+(\\.\\d*)?|\\.\\d+|\\d+/\\d+|\\d+ \\d+/\\d+")) {
			return null;
		}
		try {
			return Fraction.getFraction(s);
		} catch (RuntimeException e) {
			// zero denominator or a number too big for a fraction
			return null;
		}
	}

	/**
	 * VULGAR and VULGAR_VALUES are parallel: the character at position i stands for
	 * VULGAR_VALUES[i]. Keep both the same length and order.
	 */
	private static final String VULGAR = "\u00BD\u2153\u2154\u00BC\u00BE\u2155\u2156\u2157\u2158\u2159\u215A\u2150\u215B\u215C\u215D\u215E\u2151\u2152";
	private static final String[] VULGAR_VALUES = { "1/2", "1/3", "2/3", "1/4", "3/4", "1/5", "2/5", "3/5", "4/5", "1/6",
			"5/6", "1/7", "1/8", "3/8", "5/8", "7/8", "1/9", "1/10" };

	private static String replaceVulgarFractions(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int idx = VULGAR.indexOf(c);
			if (idx < 0) {
				sb.append(c);
			} else {
				// A space after a digit turns "1½" into the mixed number "1 1/2" rather than
				// "11/2".
				if (sb.length() > 0 && Character.isDigit(sb.charAt(sb.length() - 1))) {
					sb.append(' ');
				}
				sb.append(VULGAR_VALUES[idx]);
			}
		}
		return sb.toString();
	}
}
