/*
 * Accepts dropped bookshelf items on an ingredient table, turning each one into an ingredient
 * entry that refers to a stored recipe of the same name. performDrop looks each name up through
 * the RecipeService and skips names with no match, or whose first match has no id. For each
 * remaining name it appends a new Ingredient with empty brand, amount, unit and food objects at
 * the end of the table.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class RecipeDropAdapter extends ViewerDropAdapter {

	public RecipeDropAdapter(Viewer viewer) {
		super(viewer);
	}


	public boolean performDrop(Object data) {
		BookshelfView.TreeObject[] toDrop = (BookshelfView.TreeObject[])data;
		TableViewer viewer = (TableViewer)getViewer();
		RecipeService recipeImpl = ServiceFactory.getInstance().getRecipeService();
		for (int i=0;i<toDrop.length;i++){
			// Only the first recipe returned for a name is used, so when several recipes share a
			// name, the service's order decides which one.
			Recipe[] recipes = (Recipe[])recipeImpl.findRecipeByName(toDrop[i].getName()).toArray(new Recipe[0]);
			if (recipes.length>0){
				Recipe recipe = recipes[0];
				if ( (null == recipe.getId()) ) continue;
				// add the dropped recipe as an ingredient entry
				Ingredient ing = new Ingredient();
				ing.setRecipeDescriptor(recipe);
				ing.setBrand(new Brand());
				// The current row count makes the new entry the last one: with three rows it gets
				// display order 3.
				ing.setDisplayOrder(viewer.getTable().getItemCount());
				Amount amount = new Amount();
				amount.setUnit(new Unit());
				ing.setAmount(amount);
				ing.setFood(new Food());
				viewer.add(ing);
				viewer.reveal(ing);
			}
		}
		// Reports success even when every name was skipped and no entry was added.
		return true;
	}

	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// Drops are accepted only for the tree-object transfer type, whatever the target or
		// operation.
		return TreeObjectTranser.getInstance().isSupportedType(transferType);
	}
}
