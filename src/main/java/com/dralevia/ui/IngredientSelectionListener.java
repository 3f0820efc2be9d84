package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Ingredient;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * OK button of IngredientDialog: takes the value of the cell being edited, then puts the edited
 * ingredient into the menu of the planning view (a new ingredient is added as a food item, an
 * existing one has its tree entry renamed) and closes the dialog. A row without a food name
 * closes the dialog without adding anything.
 */
class IngredientSelectionListener implements Listener {

	private final IngredientDialog owner;
	private final Shell shell;

	IngredientSelectionListener(IngredientDialog owner, Shell shell) {
		this.owner = owner;
		this.shell = shell;
	}

	@Override
	public void handleEvent(Event event) {
		// A cell still being edited is applied first; otherwise its typed value would be lost when
		// the shell is disposed.
		if (owner.table.isCellEditorActive()) {
			owner.table.applyEditorValue();
		}

		Ingredient ingredient = owner.ingredient;
		// Without a given ingredient, the first table row is used; an empty table adds nothing.
		if (ingredient == null && owner.table.getTable().getItemCount() > 0) {
			ingredient = (Ingredient) owner.table.getElementAt(0);
		}

		if (ingredient != null && owner.planningView != null) {
			boolean hasFood = ingredient.getFood() != null && ingredient.getFood().getName() != null
					&& !ingredient.getFood().getName().trim().isEmpty();
			// An existing tree entry is renamed even without a food name. A new item is added only
			// when the food name is non-blank.
			if (owner.treeObject != null) {
				owner.planningView.updateItemName(owner.treeObject);
			} else if (hasFood) {
				// Adds the ingredient to the menu as a food (not a recipe) item.
				owner.planningView.clearRecipeDescriptor(ingredient);
			}
		}
		// The dialog closes in every case.
		shell.dispose();
	}
}
