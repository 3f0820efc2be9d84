/*
 * Sets tab order for a control of the IngredientForm: Tab goes to the text field given at
 * construction and Shift+Tab to listField, each cancelling SWT's default traversal.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

class TextTraverseListener implements TraverseListener {

	private IngredientForm owner;
	/**
	 * Target of Tab, supplied by the form rather than read from one of its fields.
	 */
	private final Text textField;
	
	TextTraverseListener(IngredientForm owner, Text textField) {
		this.owner = owner;
		this.textField = textField;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			textField.forceFocus();
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			owner.listField.forceFocus();
			e.doit = false;
		}
	}
}
