/*
 * Moves focus to the dialog's OK button when Tab or Return is traversed out of column 5; listeners
 * built for any other column do nothing, and the event is not cancelled.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FocusTraverseListener implements TraverseListener {
	
	private ColumnEditorProvider provider;
	private final int column;
	private final IngredientDialog dialog;

	FocusTraverseListener(ColumnEditorProvider provider, int column, IngredientDialog dialog) {
		this.provider = provider;
		this.column = column;
		this.dialog = dialog;
	}

	public void keyTraversed(TraverseEvent event) {
		if (column == 5){
			if (event.character == '\t' || event.character == '\r') {
				this.dialog.getOkButton().forceFocus();
			}
		}
	}
}
