package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

/**
 * recipeView is never assigned here, so it must be set before run is called.
 */
class ShowInfoNeededAction extends Action {
	
	private RecipeView recipeView;

	@Override
	public void run() {
		recipeView.displayEmptySpace("Need to Add infomation");
	}

}
