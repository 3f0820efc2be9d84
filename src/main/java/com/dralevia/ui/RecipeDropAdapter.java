/*
 * Adds an ingredient row to a table viewer for each dropped recipe descriptor. Each descriptor is
 * matched to a stored recipe by title, and the first match with an id becomes the new ingredient's
 * recipe reference, with empty brand, unit and food objects. Rows are added to the viewer only;
 * nothing is saved through the service here.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class RecipeDropAdapter extends ViewerDropAdapter {

	public RecipeDropAdapter(Viewer viewer) {
		super(viewer);
	}

	@Override
	public boolean performDrop(Object data) {
		// The drop data must be a Descriptor array and the viewer a TableViewer; otherwise the
		// casts throw ClassCastException.
		Descriptor[] selectedRecipes = (Descriptor[]) data;
		TableViewer viewer = (TableViewer) getViewer();
		RecipeService recipeService = ServiceFactory.getInstance()
				.getRecipeService();

		for (int i = 0; i < selectedRecipes.length; i++) {
			Recipe[] searchResults = recipeService
					.findRecipeByName(selectedRecipes[i].getTitle()).toArray(
							new Recipe[0]);
			// When several recipes share the title, only the first one returned is used; titles
			// with no match are skipped.
			if (searchResults.length > 0) {
				Recipe selRecipe = searchResults[0];

				// A recipe without an id is skipped, so only recipes that have an id are linked.
				if (selRecipe.getId() != null) {
					Ingredient ingredient = new Ingredient();

					ingredient.setRecipeDescriptor(selRecipe);
					ingredient.setBrand(new Brand());
					// Uses the current row count so the row is placed last; with 3 rows the first
					// dropped ingredient gets order 3 and, once added, the next gets 4.
					ingredient.setDisplayOrder(viewer.getTable().getItemCount());
					Amount amount = new Amount();
					amount.setUnit(new Unit());
					ingredient.setAmount(amount);
					ingredient.setFood(new Food());

					viewer.add(ingredient);
					viewer.reveal(ingredient);

				}
			}
		}

		// Reports success even if no descriptor matched a recipe.
		return true;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return false;
	}
}
