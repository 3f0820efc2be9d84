/*
 * Rebuilds the shared bookshelf recipe list from the entries the RecipeView lists, keeping only
 * RecipeDescriptor instances.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.List;

class ReloadRecipesTask implements Runnable {

	private BusyRefreshTask context;

	ReloadRecipesTask(BusyRefreshTask context) {
		this.context = context;
	}

	public void run() {
		context.shell.setCursor(context.cursor);
		try {
			BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
			
			// When no bookshelf view is open, the list is left untouched.
			if(bookshelfView == null) {
				return;
			}
			
			// The list is cleared before the view is read, so an empty view leaves the list empty.
			BookshelfView.getBookshelfRecipes().clear();

			List<Object> roots = context.owner.recipeView
					.getDescriptors();

			if (roots.isEmpty()) {
				return;
			}

			for (Object o

			: roots) {
				if (o instanceof RecipeDescriptor) {
					BookshelfView.getBookshelfRecipes().add((RecipeDescriptor) o);
				}
			}

		} finally {
			context.shell.setCursor(null);
		}
	}

}
