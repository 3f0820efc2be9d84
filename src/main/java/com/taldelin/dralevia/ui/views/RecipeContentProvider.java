/*
 * Supplies the RecipeView's tree with a flat list of recipes, chosen by the type of the static
 * RecipeView.selection. A cookbook, a category, a folder and a String selection each draw from a
 * different source, and anything else yields an empty array. The tree methods report no parents
 * and no children, so every element is a root with nothing to expand.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class RecipeContentProvider 
	implements 
		IStructuredContentProvider, ITreeContentProvider {
	
	private RecipeView recipeView;

	RecipeContentProvider(RecipeView recipeView) {
		this.recipeView = recipeView;
	}

	public Object[] getElements(Object parent) {
		// The branches are tested in this order, so an object that matches several types takes the
		// first branch it matches.
		if (RecipeView.selection instanceof CookBook) {

			List<Content> lstMeals = RecipeView
					.getRecipesInCookBook((CookBook) RecipeView.selection);

			// Every Content in the list must be a RecipeDescriptor, because toArray into a
			// RecipeDescriptor array throws ArrayStoreException otherwise.
			return lstMeals.toArray(new RecipeDescriptor[lstMeals.size()]);
		} else if (RecipeView.selection instanceof Category) {

			// Smart-folder categories get their recipes from RecipeView.getCategoryRecipes; other
			// categories query the category service by the category id.
			if (((Category) RecipeView.selection).getDescriptorType() == DescriptorType.SMART_FOLDER) {
				return RecipeView
						.getCategoryRecipes((Category) RecipeView.selection);
			} else {
				CategoryService categoryService = ServiceFactory.getInstance()
						.getCategoryService();

				List<RecipeDescriptor> lstRecipeDescs = categoryService
						.findRecipesForCategory(((Category) RecipeView.selection)
								.getId());

				return lstRecipeDescs.toArray(new RecipeDescriptor[0]);

			}

		} else if (RecipeView.selection instanceof Folder) {
			RecipeService mealService = ServiceFactory.getInstance()
					.getRecipeService();

			return mealService
					.findAllRecipeDescsWithParent(
							((Folder) RecipeView.selection).getId()).toArray(
							new RecipeDescriptor[0]);

		} else if (RecipeView.selection instanceof String) {

			List<RecipeDescriptor> selections = BookshelfView.bookshelfRecipes;

			return selections.toArray(new RecipeDescriptor[selections.size()]);
		}
		return new Object[0];
	}

	public void dispose() {
	}

	/**
	 * Only a smart-folder category input changes the delete action's tooltip to "Clear History";
	 * any other input leaves the tooltip as it was.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if ((newInput != null)
				&& ((newInput instanceof Category))
				&& (((Category) newInput).getDescriptorType() == DescriptorType.SMART_FOLDER))
			this.recipeView.deleteAction.setToolTipText("Clear History");
	}

	public Object getParent(Object child) {
		return null;
	}

	public Object[] getChildren(Object parent) {
		return new Object[] {};
	}

	public boolean hasChildren(Object parent) {
		return false;
	}

}
