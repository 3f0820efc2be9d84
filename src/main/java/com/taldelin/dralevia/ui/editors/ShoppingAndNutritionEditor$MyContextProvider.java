package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * Supplies a fixed help context for the shopping list editor.
 */
public class ShoppingAndNutritionEditor$MyContextProvider implements IContextProvider
{
	private ShoppingAndNutritionEditor editor=null;
	
	public ShoppingAndNutritionEditor$MyContextProvider(ShoppingAndNutritionEditor editor) {
		this.editor=editor;
	}

	public int getContextChangeMask() {
		// Zero: the context never changes with selection.
		return 0;
	}
	public IContext getContext(Object target)
	{
		return HelpSystem.getContext("com.taldelin.dralevia.ui.shoppinglisteditor");	
	}
	public String getSearchExpression(Object target) {
		return null;
	}
}
