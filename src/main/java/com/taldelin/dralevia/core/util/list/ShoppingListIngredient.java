package com.taldelin.dralevia.core.util.list;

import com.taldelin.dralevia.core.model.Ingredient;

/**
 * One ingredient of a crunched recipe (see Convertor): a copy of the recipe ingredient carrying
 * the scaled, summed amount.
 */
public class ShoppingListIngredient {

	/**
	 * Held as given and not copied, so changes made through getIngredient show in this entry.
	 */
	private final Ingredient ingredient;

	public ShoppingListIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}

	public Ingredient getIngredient() {
		return ingredient;
	}
}
