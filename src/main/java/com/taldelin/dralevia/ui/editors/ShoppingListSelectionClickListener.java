package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listener that manages what to do when an item in the shopping list is clicked.
 * 
 *
 */
class ShoppingListSelectionClickListener implements Listener {
	
	private ShoppingAndNutritionEditor editor;
	
	/**
	 * Constructor;
	 * @param editor the owning editor
	 */
	ShoppingListSelectionClickListener(ShoppingAndNutritionEditor editor) {
		this.editor = editor;
	}

	/**
	 * Handles a click in the fifth column of the table by passing the selected
	 * item to the editor.
	 * @param event the selection event
	 */
	public void handleEvent(Event event) {
		Point pt = new Point(event.x, event.y);
		ViewerCell cell = editor.shoppingViewer.getCell(pt);
		if (cell == null) {
			return;
		}
		// Index 4 is the fifth column, the have-it check box; a click there checks or unchecks the
		// currently selected element, not necessarily the row under the pointer.
		if (cell.getColumnIndex() == 4) {
			// ignore clicks on the column while nothing is selected
			IStructuredSelection sel = (IStructuredSelection) editor.shoppingViewer.getSelection();
			// With an empty selection there is nothing to check.
			if (sel.isEmpty()) {
				return;
			}
			Object o = sel.getFirstElement();
			editor.deleteSelectedItem(o);
			return;
		}
	}
}
