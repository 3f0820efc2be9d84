package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Lets the shopping list page ask its editor to rebuild the shopping list.
 */
public final class ShoppingListBrowserFunction extends BrowserFunction {

	private ShoppingAndNutritionEditor editor;

	public ShoppingListBrowserFunction(Browser browser, ShoppingAndNutritionEditor editor) {
		// Name the page script calls; any arguments are ignored.
		super(browser, "_refreshShoppingList");
		this.editor = editor;
	}

	@Override
	public Object function(Object[] arguments) {
		editor.refreshShoppingList();
		// The page receives null.
		return null;
	}

}
