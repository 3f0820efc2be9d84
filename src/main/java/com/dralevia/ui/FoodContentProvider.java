/*
 * Supplies the elements of the food list. An IngredientsFormEditorInput, or any input that is not
 * a List, yields the ingredient service's contents, while a List is returned as a Food array.
 * SearchButtonListener sets a plain Object as the input, which takes the last branch.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.ui.editors.IngredientsFormEditorInput;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FoodContentProvider implements IStructuredContentProvider {
	
	private IngredientsMasterBlock controller;
	
	FoodContentProvider(final IngredientsMasterBlock controller) {
		this.controller = controller;
	}

	public Object[] getElements(final Object input) {
		if (input instanceof IngredientsFormEditorInput) {
			return IngredientsFormEditorInput.initIngredientService().getContents();
		} else if (input instanceof List<?>) {
			return ((List<Food>)input).toArray(new Food[0]);
		} else {
			new IngredientsFormEditorInput("");
			return IngredientsFormEditorInput.initIngredientService().getContents();
		}
	}

	public void dispose() {
	}
	
	/**
	 * Nothing is cached, so an input change needs no handling here.
	 */
	public void inputChanged(final Viewer viewer, final Object oldInput,
			final Object newInput) {
	}
	
}
