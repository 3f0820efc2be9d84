/*
 * Empties the shared BookshelfView.bookshelfRecipes list, then asks CookbookActions to perform the
 * search again.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.actions.CookbookActions;

import org.eclipse.jface.action.Action;

class ClearSelectionAction extends Action {

	private RecipeView recipeView;

	ClearSelectionAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	@Override
	public void run() {
		
		BookshelfView.bookshelfRecipes.clear();
		CookbookActions.performSearch();
	}

}
