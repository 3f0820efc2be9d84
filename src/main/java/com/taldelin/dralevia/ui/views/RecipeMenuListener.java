/*
 * Fills the recipe view's context menu just before it shows. If a drag was just detected, the
 * shared flag is reset and nothing is added.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class RecipeMenuListener implements IMenuListener
{
	private RecipeView view;

	RecipeMenuListener(RecipeView view)
	{
		this.view = view;
	}

	public void menuAboutToShow(IMenuManager manager)
	{
		if (BookshelfView.dragDetected)
		{
			// Resetting the flag here lets the next menu open normally.
			BookshelfView.dragDetected = false;
			return;
		}
		view.add2ContextMenu2(manager);
	}
}
