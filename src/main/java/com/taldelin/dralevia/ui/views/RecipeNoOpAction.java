/*
 * An action for the recipe view whose run method does nothing, so triggering it has no effect.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

class RecipeNoOpAction extends Action
{
	private RecipeView view;

	RecipeNoOpAction(RecipeView view)
	{
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// NoOp
	}

}
