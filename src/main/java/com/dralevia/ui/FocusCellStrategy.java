package com.dralevia.ui;

import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Event;

/**
 * Keeps the current column in view
 * <p>
 * When a cell gets selected, the table scrolls so that the column of that cell is shown.
 * </p>
 */
class FocusCellStrategy extends CellNavigationStrategy {

	private IngredientDialog owner;

	FocusCellStrategy(IngredientDialog owner) {
		super();
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.viewers.CellNavigationStrategy#findSelectedCell(org.eclipse.jface.viewers.ColumnViewer, org.eclipse.jface.viewers.ViewerCell,
	 * org.eclipse.swt.widgets.Event)
	 */
	@Override
	public ViewerCell findSelectedCell(final ColumnViewer viewer, final ViewerCell currentSelectedCell, final Event event) {
		// Scrolls horizontally so the column of the newly selected cell is visible. A null result
		// leaves the scroll position unchanged and is returned as is.
		ViewerCell selected = super.findSelectedCell(viewer, currentSelectedCell, event);
		if (selected != null) {
			owner.table.getTable().showColumn(owner.table.getTable().getColumn(selected.getColumnIndex()));
		}
		return selected;
	}

}
