/*
 * On selection, reports a SKIP action to the IngredientEditorPanel's handleAction with an empty
 * string as the text argument. Default selection is ignored.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class SkipSelectionListener implements SelectionListener {
	private IngredientEditorPanel owner;
	
	SkipSelectionListener(IngredientEditorPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.handleAction(ListAction.SKIP, "");
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		//not used
	}
}
