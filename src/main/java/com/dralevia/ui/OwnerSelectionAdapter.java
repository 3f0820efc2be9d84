/*
 * Selection adapter that calls the owning IngredientForm's updateAverageCookingTime each time its
 * widget is selected; default selection keeps SelectionAdapter's empty behaviour.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter {
	
	private IngredientForm owner;

	OwnerSelectionAdapter(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateAverageCookingTime();
	}
}
