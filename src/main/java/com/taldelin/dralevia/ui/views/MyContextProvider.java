/*
 * Help context provider that returns one fixed help context, looked up by id, for any target. It
 * reports NONE as its change mask and gives no search expression.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public class MyContextProvider implements IContextProvider {

	private RecipeView view;

	public MyContextProvider(RecipeView view) {
		this.view = view;
	}

	public int getContextChangeMask() {
		return NONE;
	}

	public IContext getContext(Object target) {
		return HelpSystem.getContext("com.taldelin.dralevia.ui.bookshelfview");
	}

	public String getSearchExpression(Object target) {
		return null;
	}

}
