/*
 * Opens the ingredient dialog when the view's add-food button is selected, using the view passed
 * at construction.
 */
package com.taldelin.dralevia.ui.views;

import com.dralevia.ui.IngredientDialog;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Triggers the ingredient dialog.
 */
class AddFoodSelectionListener implements SelectionListener {
	
	private MenuPlanningView view;

	AddFoodSelectionListener(MenuPlanningView view) {
		this.view = view;
	}
	

	public void widgetSelected(SelectionEvent se) {
		// The dialog is parented to the button's shell and given the view's activeView with a null
		// third argument.
		IngredientDialog addFoodDialog = new IngredientDialog(view.addFoodButton.getShell(), view.activeView, null);
		addFoodDialog.open();
	}

	/**
	 * Default selection does nothing.
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
	}
}
