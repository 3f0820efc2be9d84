/*
 * Vetoes TRAVERSE_ESCAPE traversals by clearing doit, so SWT does not carry out the Escape
 * traversal; other events pass through unchanged.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class BlockEventListener implements Listener {
	private IngredientForm owner;
	
	BlockEventListener(IngredientForm owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleEvent(Event event) {
		if(event.detail == SWT.TRAVERSE_ESCAPE) {
			event.doit = false;
		}
	}
}
