/*
 * For each entry the RecipeView lists, asks its recipeMover to open an editor with the flag set to
 * true, in the context of RecipeView.selection. An empty list does nothing.
 */
package com.taldelin.dralevia.ui.views;

import java.util.List;

import org.eclipse.jface.action.Action;

class ReapplyRecipesAction extends Action {
	
	private RecipeView recipeView;

	ReapplyRecipesAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {
		List<Object> listIds = this.recipeView.getDescriptors();

		if (listIds.isEmpty()) {
			return;
		}

		for (Object obj : listIds)
			this.recipeView.recipeMover.openEditorWithFlag(obj,
					RecipeView.selection, true);
	}

}
