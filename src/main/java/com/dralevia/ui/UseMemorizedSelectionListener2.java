/*
 * On selection, sends the owning IngredientForm an AUTOMATICALLY_USE_MEMORIZED action with the
 * trimmed text of the field given at construction; default selection is ignored.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;

class UseMemorizedSelectionListener2 implements SelectionListener {

	private IngredientForm owner;
	private final Text textField;
	
	UseMemorizedSelectionListener2(IngredientForm owner, Text timesToUseField) {
		this.owner = owner;
		this.textField = timesToUseField;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		// The field is read at each click, so the value sent is whatever it holds then, with
		// surrounding blanks removed.
		owner.applyAction(ListAction.AUTOMATICALLY_USE_MEMORIZED,
				textField.getText().trim());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
}
