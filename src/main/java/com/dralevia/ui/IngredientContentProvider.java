/*
 * Supplies table rows either from a Recipe, as an array of its ingredients, or from an Ingredient
 * array returned as is. Null input, a recipe with no ingredient collection, or any other type
 * yields an empty array.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IngredientContentProvider implements IStructuredContentProvider {

	 public Object[] getElements(Object element) {
		if (element == null) {
			return new Object[0];
		}
		if (element instanceof Recipe) {
			if (((Recipe) element).getIngredients() != null) {
				return ((Recipe) element).getIngredients()
						.toArray(new Ingredient[0]);
			}
		} else if (element instanceof Ingredient[]) {
			return ((Ingredient[]) element);
		}
		return new Object[0];
	}

	 public void dispose() {
	}

	 public void inputChanged(Viewer viewer, Object oldInput,
			Object newInput) {
	}

}
