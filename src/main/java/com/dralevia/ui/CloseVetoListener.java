/*
 * Cancels Escape traversal by clearing event.doit, so pressing Escape cannot close the shell this
 * listener is attached to; other traversal keys pass through untouched.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CloseVetoListener implements Listener {
	private IngredientEditorPanel controller;

	CloseVetoListener(final IngredientEditorPanel controller) {
		this.controller = controller;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.detail == SWT.TRAVERSE_ESCAPE) {
			event.doit = false;
		}
	}
}
