package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A navigation strategy for the ingredients table which scrolls the column of
 * the selected cell into view.
 */
final class ColumnNavigationStrategy extends CellNavigationStrategy {

	/**
	 * Moves cell focus in the ingredients table and keeps the new column visible.
	 */
	ColumnNavigationStrategy(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Handles the showing of the table cell column.
	 * </p>
	 */
	@Override
	public final ViewerCell findSelectedCell(final ColumnViewer viewer,
			final ViewerCell currentSelectedCell, final Event event) {

		final ViewerCell result =
				super.findSelectedCell(viewer, currentSelectedCell, event);

		// A null result means no cell was selected, so nothing is scrolled.
		if (result != null) {
			TableColumn tc =
					editor.ingredientsViewer.getTable()
							.getColumn(result.getColumnIndex());
			// Scrolls horizontally when the selected column lies outside the visible area.
			editor.ingredientsViewer.getTable().showColumn(tc);
		}

		return result;
	}
}
