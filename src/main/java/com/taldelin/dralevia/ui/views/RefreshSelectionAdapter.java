package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected entries of the view when the widget is selected.
 */
class RefreshSelectionAdapter extends SelectionAdapter {
	/** The view. */
	private MenuPlanningView view;

	/**
	 * Instantiates a new refresh selection adapter.
	 * 
	 * @param view
	 *            the view
	 */
	RefreshSelectionAdapter(MenuPlanningView view) {
		this.view = view;
	}

	/**
	 * Widgetselection.
	 * 
	 * @param e
	 *            the e
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(final SelectionEvent e) {
		// Although the class is named for refresh, this button removes the selected entries from
		// the view.
		view.removeSelected();

	}
}
