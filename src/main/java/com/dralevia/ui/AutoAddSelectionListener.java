/*
 * Sends an AUTOMATICALLY_ADD action to the owning IngredientForm when the widget is selected,
 * passing the trimmed text of the Text field given at construction. Default selection is ignored.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;

class AutoAddSelectionListener implements SelectionListener {
	private IngredientForm owner;
	/**
	 * Read at click time, so the value sent is whatever the field holds at that moment.
	 */
	private final Text textField;
	
	AutoAddSelectionListener(IngredientForm owner, Text field) {
		this.owner = owner;
		this.textField = field;
	}
	
	public void widgetSelected(SelectionEvent e) {
		owner.handleAction(ListAction.AUTOMATICALLY_ADD, textField.getText().trim());
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		//not used
	}
}
