package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adapter that triggers processing of the form when selected
 * 
 *
 */
class ProcessSelectionAdapter extends SelectionAdapter {
	private IngredientEditorPanel owner;

	ProcessSelectionAdapter(IngredientEditorPanel owner) {
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent e) {
		owner.doProcessing();
	}
}
