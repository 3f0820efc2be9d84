/*
 * Sends a USE_MEMORIZED action to the owning IngredientForm on selection, packing two values into
 * one string.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;

class UseMemorizedSelectionListener implements SelectionListener {
	private IngredientForm owner;
	private final Text textField;
	
	UseMemorizedSelectionListener(IngredientForm owner, Text field) {
		this.owner = owner;
		this.textField = field;
	}
	
	public void widgetSelected(SelectionEvent e)  {
		// The field text is left untrimmed and the amount is trimmed, with U+03D0 placed between
		// them, e.g. "salt" and " 2 " give salt, then U+03D0, then 2.
		owner.handleAction(ListAction.USE_MEMORIZED, textField.getText() + 
			"\u03d0" + owner.amountField.getText().trim());
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		//not used
	}
}
