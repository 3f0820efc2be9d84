/*
 * Replaces Tab traversal for an IngredientForm field: next goes to optionsCheck when it is enabled
 * and to nameField otherwise, and previous goes to unitField. Each handled case clears doit so
 * default traversal is skipped.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Listener for the primary field
 * 
 *
 */
class PrimaryFieldTraverseListener implements TraverseListener {
	private IngredientForm owner;
	
	PrimaryFieldTraverseListener(IngredientForm owner) {
		this.owner = owner;
	}
	
	public void keyTraversed(TraverseEvent e) {
		if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
			if(owner.optionsCheck.isEnabled()) {
				owner.optionsCheck.forceFocus();
				e.doit = false;
			}
			else {
				owner.nameField.forceFocus();
				e.doit = false;
			}
		}
		else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.unitField.forceFocus();
			e.doit = false;
		}					
	}
}
