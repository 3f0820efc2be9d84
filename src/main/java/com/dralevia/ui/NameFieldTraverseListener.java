/*
 * Replaces Tab traversal for an IngredientEditorPanel field: next moves focus to descriptionField
 * and previous to nameField. Each handled case clears doit so SWT does not also move focus.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Listener for switching focus of the food name
 * 
 *
 */
class NameFieldTraverseListener implements TraverseListener {
	private IngredientEditorPanel owner;
	
	NameFieldTraverseListener(IngredientEditorPanel panel) {
		owner = panel;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
			owner.descriptionField.forceFocus();
			e.doit = false;
		}
		else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.nameField.forceFocus();
			e.doit = false;
		}
	}
}
