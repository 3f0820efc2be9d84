/*
 * Replaces Tab traversal for an IngredientForm field: next moves focus to nameField and previous
 * to servingsField. Clearing doit in both cases stops SWT from applying its own tab order as well.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Listener for secondary field focus switching
 * 
 *
 */
class SecondaryFieldTraverseListener implements TraverseListener {
	private IngredientForm owner;
	
	SecondaryFieldTraverseListener(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
			owner.nameField.forceFocus();
			e.doit = false;
		}
		else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.servingsField.forceFocus();
			e.doit = false;
		}						
	}
}
