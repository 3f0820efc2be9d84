/*
 * Button listener that, on selection, sends the owning IngredientForm an ADD_TO_LIST action
 * carrying the trimmed text of the field given at construction; default selection does nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;

class AddToListSelectionListener2 implements SelectionListener {

	private IngredientForm owner;
	private final Text textField;
	
	AddToListSelectionListener2(IngredientForm owner, Text timesToUseField) {
		this.owner = owner;
		this.textField = timesToUseField;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		// The field is read at click time and trimmed, so "  3 " arrives as "3".
		owner.applyAction(ListAction.ADD_TO_LIST,
				textField.getText().trim());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
}
