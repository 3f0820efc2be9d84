/*
 * Sets tab order for a control of the IngredientForm: Tab goes to nameField, and Shift+Tab goes to
 * menuField while it is enabled, otherwise to listField.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class MenuTraverseListener implements TraverseListener {

	private IngredientForm owner;
	
	MenuTraverseListener(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
			owner.nameField.forceFocus();
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			// When menuField is disabled it is skipped, so Shift+Tab lands on listField instead.
			if (owner.menuField.isEnabled()) {
				owner.menuField.forceFocus();
				e.doit = false;
			} else {
				owner.listField.forceFocus();
				e.doit = false;
			}
		}
	}
}
