/*
 * Forwards a selection event to the owning IngredientEditorPanel as an automatic-add request that
 * carries the panel's current input text.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class AutoAddSelectionListener2 implements SelectionListener{
	
	private IngredientEditorPanel owner = null;
	
	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            the panel whose input is added.
	 */
	AutoAddSelectionListener2(IngredientEditorPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		// Surrounding whitespace is trimmed first, so an input of "  salt " reaches handleAction
		// as "salt".
		owner.handleAction(ListAction.AUTOMATICALLY_ADD, owner.input.getText().trim());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
}
