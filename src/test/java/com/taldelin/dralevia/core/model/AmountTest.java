/*
 * Checks how Amount.parseQuantity turns recipe text into a Fraction. It covers whole, decimal,
 * fraction, mixed and Unicode forms, ranges, which keep their first value, and text that gives no
 * quantity. It also checks that setting the quantity text updates the parsed quantity.
 */
package com.taldelin.dralevia.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.commons.lang.math.Fraction;
import org.junit.Test;

public class AmountTest {

	private static void assertParses(String text, int numerator, int denominator) {
		// The result is reduced before comparing, so a parse may give an unreduced fraction such
		// as 5/10 for "0.5" and still pass.
		assertEquals(text, Fraction.getFraction(numerator, denominator), Amount.parseQuantity(text).reduce());
	}

	@Test
	public void parsesWholeDecimalFractionAndMixedQuantities() {
		assertParses("2", 2, 1);
		assertParses("1/3", 1, 3);
		assertParses("1 1/2", 3, 2);
		// A hyphen between a whole number and a fraction makes a mixed number: "1-1/2" is 3/2, not
		// a range.
		assertParses("1-1/2", 3, 2);
		assertParses("0.5", 1, 2);
		// A comma is accepted as the decimal separator.
		assertParses("0,25", 1, 4);
		assertParses(".75", 3, 4);
		assertParses("\u00BD", 1, 2);
		assertParses("1\u00BD", 3, 2);
		// U+2044 is the fraction slash, so this is 3/4.
		assertParses("3\u20444", 3, 4);
	}

	@Test
	public void rangeUsesItsFirstValue() {
		// With no fraction after the hyphen, "1-2" is a range and gives its first value, 1.
		assertParses("1-2", 1, 1);
		assertParses("2 to 3", 2, 1);
		assertParses("1 1/2 - 2", 3, 2);
	}

	@Test
	public void textThatIsNoNumberHasNoQuantity() {
		assertNull(Amount.parseQuantity(null));
		assertNull(Amount.parseQuantity(" "));
		assertNull(Amount.parseQuantity("a pinch"));
		// A zero denominator gives null instead of an arithmetic error.
		assertNull(Amount.parseQuantity("1/0"));
	}

	@Test
	public void settingTheTextSetsTheQuantity() {
		Amount amount = new Amount();
		// Setting the text parses it again: "2 1/4" gives 9/4.
		amount.setQuantityString("2 1/4");
		assertEquals(Fraction.getFraction(9, 4), amount.getQuantity());
		// Text with no number clears any quantity set earlier.
		amount.setQuantityString("to taste");
		assertNull(amount.getQuantity());
	}
}
