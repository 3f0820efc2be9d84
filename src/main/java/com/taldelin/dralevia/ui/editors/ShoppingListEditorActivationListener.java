package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * A listener for when editors are tripped for activation in the shopping list.
 * The listener takes appropriate actions based on whether the editor is before or after an activation
 * and before or after a deactivation event.
 * 
 *
 */
class ShoppingListEditorActivationListener extends
		ColumnViewerEditorActivationListener {
	
	/**
	 * The owning editor, used to reach the shopping table.
	 */
	private ShoppingAndNutritionEditor editor;
	
	/**
	 * Constructor;
	 * @param editor the owning editor
	 */
	ShoppingListEditorActivationListener(ShoppingAndNutritionEditor editor) {
		this.editor = editor;
	}

	/**
	 * Does nothing after the editor is activated.
	 * @param event activation event
	 */
	public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {

	}

	/**
	 * Executes the necessary methods to complete deactivation of the editor and 
	 * refresh the display.
	 * @param event deactivation event
	 */
	public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
		// Once a cell editor closes, the whole editor is refreshed so the edited value and
		// anything derived from it show.
		editor.refresh();
	}

	/**
	 * Shows the column on the table before the editor is activated.
	 * @param event activation event
	 */
	public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
		// The event source is cast to ViewerCell; its column is scrolled into view so the cell
		// editor opens over a visible cell.
		ViewerCell cell = (ViewerCell) event.getSource();
		editor.shoppingViewer.getTable().showColumn(editor.shoppingViewer.getTable().getColumn(cell.getColumnIndex()));
	}

	/**
	 * Does nothing before the activated editor is deactivated.
	 * @param event deactivation event
	 */
	public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {

	}

}
