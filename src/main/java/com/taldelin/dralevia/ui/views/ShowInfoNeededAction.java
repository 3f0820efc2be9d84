package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Shows a placeholder message in the recipe view it is given.
 */
class ShowInfoNeededAction extends Action {
	
	private RecipeView recipeView;

	ShowInfoNeededAction(RecipeView recipeView) {
		this.recipeView = recipeView;
	}

	@Override
	public void run() {
		recipeView.displayEmptySpace("Need to Add infomation");
	}

}
