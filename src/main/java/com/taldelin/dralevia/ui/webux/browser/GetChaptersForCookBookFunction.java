package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.json.JsonException;
import com.taldelin.dralevia.core.support.KitchenViewAPI;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public final class GetChaptersForCookBookFunction extends BrowserFunction {
  public GetChaptersForCookBookFunction(Browser browser) {
		super(browser, "_kv_getChaptersForCookBook");
	}

	/**
	 * The first argument must be a cook book id that parses as a long. The page gets null for no
	 * arguments, a non-numeric id or a JSON failure.
	 */
	public Object function(Object[] arguments) {
		if( arguments.length == 0 ) return null;
		try {
			Long id = Long.parseLong(arguments[0].toString());
			KitchenViewAPI api = new KitchenViewAPI();
			return api.getChaptersForCookBook(id);
		} catch( NumberFormatException nfe ) {
			// ignore because no valid id was sent in and we can not reply what is being requested
		} catch (JsonException e) {
			// nothing we can tell browser here
		}
		
		return null;
	}
}
