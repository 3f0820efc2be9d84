/*
 * Holds a captured recipe's ingredients in the order they were added.
 */
package com.taldelin.cloud.model.capture;

import java.util.ArrayList;
import java.util.List;

/**
 * A captured recipe's ingredient lines, in order.
 */
public class Recipe {

	private final List<Ingredient> ingredients = new ArrayList<Ingredient>();

	public void addIngredient(Ingredient ingredient) {
		ingredients.add(ingredient);
	}

	public List<Ingredient> getIngredients() {
		// Returns the list itself, so callers see and share any later additions.
		return ingredients;
	}
}
