package com.taldelin.dralevia.core.util.adjust;

/**
 * A mutable unit id passed to ShopList.getFraction (0 when there is no unit).
 */
public class LongObj {

	/**
	 * getFraction only reads this id and never changes it.
	 */
	public Long value;
}
