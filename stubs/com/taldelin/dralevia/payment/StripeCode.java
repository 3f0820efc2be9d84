/*
 * Stand-in for the program's billing library (Stripe payments): the product codes sent to the
 * store's payment page.
 */
package com.taldelin.dralevia.payment;

import java.util.Locale;

public enum StripeCode {

	COOKBOOK, COOKBOOK_PRINT, PLUGIN, THEME, UPGRADE_DRALEVIA;

	public String value() {
		return name().toLowerCase(Locale.ROOT);
	}
}
