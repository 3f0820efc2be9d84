/*
 * Replaces Tab traversal for an IngredientForm field: next goes to optionsField when it is enabled
 * and otherwise to the Text field given at construction, and previous goes to nameField. Each
 * handled case clears doit.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

/**
 * Listener for the text field
 * 
 *
 */
class TextFieldTraverseListener implements TraverseListener {
	private IngredientForm owner;
	private final Text textField;
	
	TextFieldTraverseListener(IngredientForm owner, Text field) {
		this.owner = owner;
		this.textField = field;
	}
	
	public void keyTraversed(TraverseEvent e) {
		if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
			if(owner.optionsField.isEnabled()) {
				owner.optionsField.forceFocus();
				e.doit = false;
			}
			else {
				textField.forceFocus();
				e.doit = false;
			}
		}
		else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.nameField.forceFocus();
			e.doit = false;
		}			
	}
}
