/*
 * Binds _refreshNutrition to the editor given at construction. Every call runs its
 * refreshNutrition regardless of arguments and returns null.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Browser function to refresh the nutritional data
 * of the shopping list editor.
 */
public final class RefreshNutritionFunction extends BrowserFunction {
	
	private ShoppingAndNutritionEditor editor;
	
	public RefreshNutritionFunction(Browser browser, ShoppingAndNutritionEditor editor) {
		super(browser, "_refreshNutrition");
		this.editor = editor;
	}
	
	
	@Override
	public Object function(Object[] arguments) {
		editor.refreshNutrition();
		return null;
	}

}
