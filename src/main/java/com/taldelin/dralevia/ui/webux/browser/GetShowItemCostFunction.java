package com.taldelin.dralevia.ui.webux.browser;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.PlatformUI;

/**
 * Returns whether items should be shown with dollar costs on the
 * shopping list.
 */

public final class GetShowItemCostFunction extends BrowserFunction {

	public GetShowItemCostFunction(Browser browser) {
		super(browser, "_getShowItemCost");
	}

	@Override
	public Object function(Object[] arguments) {
		final IPreferenceStore store = PlatformUI.getPreferenceStore();

		boolean result = false;
		// Reads the stored value or its registered default. With neither set, it reads false.
		result = store.getBoolean("shoppinglist.show_item_cost");

		return result;
	}

}
