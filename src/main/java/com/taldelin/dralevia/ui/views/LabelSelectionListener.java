/*
 * Tracks the label selected in the ingredient viewer. It stores the label in view.selectedLabel,
 * copies a non-null id into view.pendingId and attaches the given context menu to the viewer's
 * control. With nothing selected the menu is detached, so the control has no context menu.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Label;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Handles selection events on a menu label model.
 */
class LabelSelectionListener implements ISelectionChangedListener {
	

	private MenuPlanningView view;
	private final Menu menu;
	
	LabelSelectionListener(MenuPlanningView view, Menu menu) {
		this.view = view;
		this.menu = menu; 
	}

	public void selectionChanged(SelectionChangedEvent e) {
		IStructuredSelection structuredSelection = (IStructuredSelection) view.ingredientViewer.getSelection();
		Label label = (Label) structuredSelection.getFirstElement();
		if (label != null) {
			// A label without an id leaves the previous pendingId in place while still becoming
			// selectedLabel.
			if (label.getId() != null) {
				view.pendingId = label.getId();
			}
			view.selectedLabel = label;
			view.ingredientViewer.getControl().setMenu(menu);
		} else {
			view.ingredientViewer.getControl().setMenu(null);
		}
	}
}
