/*
 * Copies the entries listed by the owning RecipeView into the folder held in RecipeView.selection,
 * and adds each new copy to the bookshelf tree. The wait cursor stays on the shared shell for the
 * whole run. The finally block clears it, including on the early return for an empty list.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

class AddToFolderTask implements Runnable {

	private AddToFolderBusyTask context;

	AddToFolderTask(AddToFolderBusyTask context) {
		this.context = context;
	}

	public void run() {
		context.shell.setCursor(context.cursor);
		try {
			List<Object> listIds = context.owner.recipeView.getDescriptors();
			if (listIds.isEmpty()) {
				return;
			}

			BookshelfView bookshelfView = PerspectiveManager
					.getBookshelfView();

			// recipeViewer stays null when no bookshelf view is open, and it is passed to
			// addToBookshelf as is.
			TreeViewer recipeViewer = bookshelfView != null ? bookshelfView
					.getTreeViewer() : null;

			for (Object obj : listIds) {

				if (obj instanceof RecipeDescriptor) {

					// A Category that is also a Folder is excluded, so only plain folders receive
					// pasted recipes.
					if (RecipeView.selection instanceof Folder
							&& !(RecipeView.selection instanceof Category)) {
						RecipeService mealService = ServiceFactory.getInstance()
								.getRecipeService();
						Long newId = context.owner.recipeView.recipeMover.pasteDescriptor(
								(RecipeDescriptor) obj,
								(Folder) RecipeView.selection, false);

						context.shell.setCursor(context.cursor);

						// A null id from pasteDescriptor means no copy was made, so nothing is
						// added to the bookshelf.
						if (newId != null) {
							context.owner.recipeView.recipeMover
									.addToBookshelf(
											mealService.findRecipe(newId),
											RecipeView.selection,
											recipeViewer);
						}
					}

					// Open editors are refreshed for each recipe descriptor, even when the
					// selection is not a plain folder.
					CookbookActions.refreshOpenEditors();
				}
			}
		} finally {
			context.shell.setCursor(null);
		}
	}

}
