/*
 * Sets tab order for a control of the IngredientForm: Tab goes to quantityField and Shift+Tab to
 * ingredientField, each time cancelling SWT's own traversal.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class SearchTraverseListener implements TraverseListener {

	private IngredientForm owner;
	
	SearchTraverseListener(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			owner.quantityField.forceFocus();
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.ingredientField.forceFocus();
			e.doit = false;
		}
	}
}
