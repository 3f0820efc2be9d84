/*
 * Exposes _kv_getAllCookBooks to page script and returns whatever KitchenViewAPI.getAllCookBooks
 * produces, building a new API object for each call.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.json.JsonException;
import com.taldelin.dralevia.core.support.KitchenViewAPI;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public final class GetAllCookBooksFunction extends BrowserFunction {
  public GetAllCookBooksFunction(Browser browser) {
		super(browser, "_kv_getAllCookBooks");
	}

	public Object function(Object[] arguments) {
		KitchenViewAPI api = new KitchenViewAPI();
		try {
			return api.getAllCookBooks();
		} catch (JsonException e) {
			e.printStackTrace();
		}
		// After a JsonException is printed, the script receives null.
		return null;
	}
}
