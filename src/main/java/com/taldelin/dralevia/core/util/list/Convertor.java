package com.taldelin.dralevia.core.util.list;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.util.adjust.ShopList;

/**
 * Crunches a recipe into its summed ingredients, without the food group headers of a shopping
 * list; see ShopList.crunch for the arguments and for how the amounts and nutrients are scaled.
 */
public class Convertor {

	/**
	 * Arguments go straight through to ShopList.crunch in the same order, and the result keeps the
	 * order of the items it returns.
	 */
	public Vector<ShoppingListIngredient> crunch(Recipe recipe, boolean adjustServings, int multiply, int serves,
			boolean excludePerishables, boolean onlyPerishables, boolean divideNutrients, int days, boolean divideByDays,
			IProgressMonitor monitor) {
		Vector<ShoppingListIngredient> ingredients = new Vector<ShoppingListIngredient>();
		for (ShoppingListItem item : new ShopList().crunch(recipe, adjustServings, multiply, serves, excludePerishables,
				onlyPerishables, divideNutrients, days, divideByDays, true, monitor)) {
			// Only the ingredient of each item is kept; any other data on the item is dropped
			// here.
			ingredients.add(new ShoppingListIngredient(item.getIngredient()));
		}
		return ingredients;
	}
}
