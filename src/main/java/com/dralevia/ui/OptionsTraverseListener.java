/*
 * Replaces Tab traversal for an IngredientEditorPanel field: next goes to optionsCheck when it is
 * enabled and to optionsField otherwise, and previous goes to unitField. Every handled case clears
 * doit so SWT does not move focus a second time.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Listener for switching focus of the options field
 * 
 *
 */
class OptionsTraverseListener implements TraverseListener {
	private IngredientEditorPanel owner;
	
	OptionsTraverseListener(IngredientEditorPanel panel) {
		owner = panel;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
			if(owner.optionsCheck.isEnabled()) {
				owner.optionsCheck.forceFocus();
				e.doit = false;
			}
			else {
				owner.optionsField.forceFocus();
				e.doit = false;
			}
		}
		else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.unitField.forceFocus();
			e.doit = false;
		}
	}
}
