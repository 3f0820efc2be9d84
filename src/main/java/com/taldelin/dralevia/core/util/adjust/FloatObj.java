package com.taldelin.dralevia.core.util.adjust;

/**
 * A mutable float, so that ShopList.getFraction can hand back the rounded quantity.
 */
public class FloatObj {

	/**
	 * getFraction overwrites this with the rounded number whenever it returns non-empty text.
	 */
	public float value;
}
