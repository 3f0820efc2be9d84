/*
 * Runs BusyRefreshTask while SWT's BusyIndicator shows a busy cursor on the current display. That
 * task in turn rebuilds the bookshelf recipe list.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

class RefreshAction extends Action {
	
	RecipeView recipeView;

	RefreshAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {

		Runnable runnable = new BusyRefreshTask(this);

		BusyIndicator.showWhile(Display.getCurrent(), runnable);
	}

}
