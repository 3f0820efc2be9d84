/*
 * Relays a button selection from the ingredient editor panel to its handleAction as an ADD_TO_LIST
 * request, carrying the trimmed text of the panel's name field. Default selection does nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class AddToListSelectionListener implements SelectionListener {
	private IngredientEditorPanel owner;
	
	AddToListSelectionListener(IngredientEditorPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.handleAction(ListAction.ADD_TO_LIST, owner.nameField.getText().trim());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		//not used
	}
}
