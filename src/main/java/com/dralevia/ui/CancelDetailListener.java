/*
 * Vetoes Escape traversal by clearing doit, so Escape in the listened widget neither traverses nor
 * cancels.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CancelDetailListener implements Listener {

	private IngredientDialog owner;

	CancelDetailListener(IngredientDialog dialog) {
		owner = dialog;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.detail == SWT.TRAVERSE_ESCAPE)
			event.doit = false;
	}

}
