package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.model.MenuTreeParent;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Keeps the view's selected menu tree node up to date.
 */
class MenuSelectionListener implements ISelectionChangedListener {

	/** The view. */
	private MenuPlanningView view;

	/**
	 * Instantiates a new menu selection listener.
	 * 
	 * @param view
	 *            the view
	 */
	MenuSelectionListener(MenuPlanningView view) {
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org
	 * .eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {

		// The event's own selection is ignored; the viewer selection is read instead.
		IStructuredSelection selection = (IStructuredSelection) view.menuViewer.getSelection();
		Object obj = selection.getFirstElement();
		if (obj instanceof MenuTreeParent) {
			// menuRoot follows the selected node and becomes null for anything that is not a
			// MenuTreeParent.
			view.menuRoot = (MenuTreeParent) obj;
		} else {
			view.menuRoot = null;
		}

	}

}
