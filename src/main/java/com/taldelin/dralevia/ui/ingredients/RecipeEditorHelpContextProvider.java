/*
 * Supplies help for the recipe editor. Every target gets the same help context id and the same
 * search phrase. The change mask of 0 tells the help system the context does not depend on
 * selection.
 */
package com.taldelin.dralevia.ui.ingredients;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * recipe editor context provider.
 * 
 * 
 */
public final class RecipeEditorHelpContextProvider implements IContextProvider {

	/**
	 * default bare constructor.
	 */
	public RecipeEditorHelpContextProvider() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getContextChangeMask() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IContext getContext(final Object target) {
		final IContext context = HelpSystem.getContext
	    ("com.taldelin.dralevia.ui.recipeeditor");
		
		return context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSearchExpression(final Object target) {
		return "adding recipes";
	}
}
