/*
 * Sends items from the page to a provider's cart. For the one provider type checked, the parts and
 * quantity are joined into a query string for openCart. Any other provider name has the parts
 * wrapped in square brackets for addToCart.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.grocery.GreenPolkaDotBoxStore;
import com.taldelin.dralevia.ui.grocery.MyGoferProvider;
import com.taldelin.dralevia.ui.grocery.ProviderType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Join to _shopmygofer bind point.
 */

public final class ShopMygoferFunction extends BrowserFunction {
	
	public ShopMygoferFunction(Browser browser) {
		super(browser, "_shopmygofer");
	}
	
	@Override
	public Object function(Object[] arguments) {

		String parts = arguments[0].toString();
		String quantity = arguments[1].toString();

		String providerName = arguments[2].toString();
		
		try {
			if (providerName.equals(ProviderType.MYGOFER.toString())) {
				// For example, parts "12,34" with quantity "1,2" gives
				// partNumbers=12,34&quantity=1,2; both values are inserted exactly as sent.
				MyGoferProvider.getInstance().openCart("partNumbers=" + parts + "&quantity=" + quantity);
			} else {
				GreenPolkaDotBoxStore.getInstance().addToCart("[" + parts + "]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
