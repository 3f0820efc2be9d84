/*
 * Sets tab order for a control of the IngredientForm: Tab goes to listField, and Shift+Tab goes to
 * filterField or, once that is disposed, to quantityField.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FilterTraverseListener implements TraverseListener {

	private IngredientForm owner;
	
	FilterTraverseListener(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			owner.listField.forceFocus();
			// Setting doit to false cancels SWT's own traversal, so focus stays where forceFocus
			// put it.
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			// A disposed filterField cannot take focus, so quantityField becomes the previous
			// stop.
			if (!owner.filterField.isDisposed()) {
				owner.filterField.forceFocus();
				e.doit = false;
			} else {
				owner.quantityField.forceFocus();
				e.doit = false;
			}
		}
	}
}
