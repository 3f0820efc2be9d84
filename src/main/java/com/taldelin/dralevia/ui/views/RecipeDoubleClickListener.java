/*
 * Makes a double click in the recipe view run the view's default action, as if that action had
 * been invoked directly.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class RecipeDoubleClickListener implements IDoubleClickListener
{
	private RecipeView view;

	RecipeDoubleClickListener(RecipeView view)
	{
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse
	 * .jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event)
	{
		// The event itself is not passed on; the action runs with no arguments.
		view.defaultAction.run();
	}

}
