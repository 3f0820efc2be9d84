/*
 * Collapses every node of the owning RecipeView's tree viewer when the action runs.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

class CollapseAllAction extends Action {

	private RecipeView recipeView;

	CollapseAllAction(RecipeView recipeView) {
		this.recipeView = recipeView;
	}

	@Override
	public void run() {
		this.recipeView.treeViewer.collapseAll();
	}
	
}
