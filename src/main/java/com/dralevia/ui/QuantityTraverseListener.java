/*
 * Sets tab order for a control of the IngredientForm: Tab goes to ingredientField and Shift+Tab to
 * the text field given at construction, and both cancel SWT's default move.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

class QuantityTraverseListener implements TraverseListener {

	private IngredientForm owner;
	/**
	 * Target of Shift+Tab, supplied by the form rather than read from one of its fields.
	 */
	private final Text textField;
	
	QuantityTraverseListener(IngredientForm owner, Text textField) {
		this.owner = owner;
		this.textField = textField;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			owner.ingredientField.forceFocus();
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			textField.forceFocus();
			e.doit = false;
		}
	}
}
