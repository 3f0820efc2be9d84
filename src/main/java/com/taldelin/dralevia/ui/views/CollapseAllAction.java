package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Collapses every node in the view's tree.
 */
class CollapseAllAction extends Action {

	private RecipeView recipeView;

	@Override
	public void run() {
		// recipeView is only ever assigned by the class's own field initialiser, so it must be set
		// before run is called.
		this.recipeView.treeViewer.collapseAll();
	}
	
}
