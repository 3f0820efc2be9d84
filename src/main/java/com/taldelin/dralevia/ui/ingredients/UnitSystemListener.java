/*
 * Converts every ingredient shown in the recipe editor's table to imperial or metric units, as
 * chosen by the pressed button's data. The table rows are collected in display order and passed to
 * the unit converter with the editor's servings. That list then becomes the recipe's ingredient
 * list, is bound again as the viewer input, and the editor is marked modified.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.dralevia.ui.UnitConverter;
import com.dralevia.ui.UnitSystem;
import com.taldelin.dralevia.ui.editors.RecipeEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * 
 * listener for converting unit system of ingredients.
 * 
 * 
 */
public final class UnitSystemListener extends SelectionAdapter {

	/** The editor. */
	private RecipeEditor editor;
	
	/**
	 * default constructor.
	 * 
	 * @param editor2 	editor
	 */
	public UnitSystemListener(final RecipeEditor editor2) {
		editor = editor2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		TableViewer ingredientViewer = editor.getIngredientViewer();
		Recipe recipe = editor.getRecipe();
		int currentServings = editor.getServings();
		Button button = (Button) event.getSource();
		String system = button.getData().toString();
		// Only "imperial" and "metric" are handled. Any other button data returns before anything
		// changes.
		if (system.equals("imperial") || system.equals("metric")) {
			// do nothing
		} else {
			return;
		}
		
		List<Ingredient> allIngredients = new ArrayList<>();
		// Rows are read through the viewer by index, so the list follows the table's display
		// order.
		for (int i = 0; i < ingredientViewer.getTable().getItemCount(); i++) {
			Ingredient ingredient = (Ingredient) ingredientViewer.getElementAt(i);
			allIngredients.add(ingredient);
		}
		if (system.equals("imperial")) {
			// A servings count of 0 is passed as 1, while any other count is passed unchanged. For
			// example, 0 becomes 1 and 6 stays 6.
			UnitConverter.getInstance().convertIngredients(UnitSystem.IMPERIAL, currentServings == 0 ? 1 : currentServings, allIngredients);
		} else if (system.equals("metric")) {
			UnitConverter.getInstance().convertIngredients(UnitSystem.METRIC, currentServings == 0 ? 1 : currentServings, allIngredients);
		}

		// The converted list replaces the recipe's ingredients, and setInput binds the viewer to
		// the recipe again.
		recipe.setIngredients(allIngredients);
		ingredientViewer.setInput(recipe);
		ingredientViewer.refresh();
		editor.setModified(true);
	}
}
