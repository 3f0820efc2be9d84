/*
 * On selection, sends the owning IngredientForm a SKIP action with an empty argument, since
 * skipping takes no user input; default selection is ignored.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class SkipSelectionListener2 implements SelectionListener {

	private IngredientForm owner;
	
	SkipSelectionListener2(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.applyAction(ListAction.SKIP, "");
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
}
