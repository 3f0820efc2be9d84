package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Event;

/**
 * The CellNavigationStrategy is designed to navigate along cells within a single row and therefore allows
 * cells to be selected before they are scrolled into view.  This class overrides the default strategy to 
 * scroll the column of the selected cell into view.
 * 
 *
 */
class ShoppingListCellNavigationStrategy extends CellNavigationStrategy {
	
	private ShoppingAndNutritionEditor editor;

	ShoppingListCellNavigationStrategy(ShoppingAndNutritionEditor editor) {
		this.editor = editor;
	}

	/**
	 * The superclass picks the next cell; this override then scrolls the table horizontally so
	 * that the cell's column is visible.
	 */
	public ViewerCell findSelectedCell(ColumnViewer viewer, ViewerCell currentSelectedCell, Event event) {
		ViewerCell cell = super.findSelectedCell(viewer, currentSelectedCell, event);

		// The superclass may return null when no cell is found, and then nothing is scrolled.
		if (cell != null) {
			editor.shoppingViewer.getTable().showColumn(editor.shoppingViewer.getTable().getColumn(cell.getColumnIndex()));
		}

		return cell;
	}
}
