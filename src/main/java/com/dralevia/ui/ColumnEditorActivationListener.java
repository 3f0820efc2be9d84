/*
 * Keeps the cell being edited in view for the ingredient dialog's table. Just before a cell editor
 * opens, the table scrolls horizontally so that cell's column is shown. The other three editor
 * lifecycle callbacks do nothing, so the listener only affects scrolling and never vetoes or
 * alters activation.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ViewerCell;

class ColumnEditorActivationListener extends ColumnViewerEditorActivationListener {

	/**
	 * The dialog whose table viewer gets scrolled; its table field must already be set when any
	 * editor activates, since it is dereferenced there.
	 */
	private IngredientDialog owner;

	ColumnEditorActivationListener(IngredientDialog owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnViewerEditorActivationListener#afterEditorActivated(org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent)
	 */
	public void afterEditorActivated(ColumnViewerEditorActivationEvent event) { 
		// no operation
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnViewerEditorActivationListener#afterEditorDeactivated(org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent)
	 */
	public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
		// no operation
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnViewerEditorActivationListener#beforeEditorActivated(org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent)
	 */
	public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
		// The activation event's source is the cell about to be edited, and its column index picks
		// the SWT column to reveal.
		ViewerCell cell = (ViewerCell) event.getSource();
		owner.table.getTable().showColumn(owner.table.getTable().getColumn(cell.getColumnIndex()));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnViewerEditorActivationListener#beforeEditorDeactivated(org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent)
	 */
	public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
		// no operation
	}

}
