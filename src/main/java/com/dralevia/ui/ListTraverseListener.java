/*
 * Sets tab order for a control of the IngredientForm: Tab goes to unitField and Shift+Tab to
 * nameField, while other traversal kinds pass through untouched.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class ListTraverseListener implements TraverseListener {

	private IngredientForm owner;
	
	ListTraverseListener(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			owner.unitField.forceFocus();
			// Without doit false, SWT would run its default traversal after the forced focus.
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.nameField.forceFocus();
			e.doit = false;
		}
	}
}
