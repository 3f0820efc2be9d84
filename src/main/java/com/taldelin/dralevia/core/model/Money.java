package com.taldelin.dralevia.core.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A price, stored in BRAND.PRICE_VALUE (DECIMAL(7,2)); values are kept rounded to cents.
 */
public class Money {

	private BigDecimal value;

	public BigDecimal getBigDecimalValue() {
		return value;
	}

	/** Sets the value rounded half up to two decimals; null clears it. */
	public void setValue(BigDecimal value) {
		// Scale 2 matches the DECIMAL(7,2) column; for example 2.345 becomes 2.35 and 2.344
		// becomes 2.34.
		this.value = value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toPlainString();
	}
}
