/*
 * Checks that Money rounds half up to two decimals: 2.345 becomes 2.35, 2.344 becomes 2.34, 3.5
 * prints as "3.50", and a null value gives null and an empty string.
 */
package com.taldelin.dralevia.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

public class MoneyTest {

	@Test
	public void valueIsRoundedHalfUpToCents() {
		Money money = new Money();
		money.setValue(new BigDecimal("2.345"));
		assertEquals(new BigDecimal("2.35"), money.getBigDecimalValue());
		money.setValue(new BigDecimal("2.344"));
		assertEquals("2.34", money.toString());
		money.setValue(new BigDecimal("3.5"));
		assertEquals("3.50", money.toString());
		money.setValue(null);
		assertNull(money.getBigDecimalValue());
		assertEquals("", money.toString());
	}
}
