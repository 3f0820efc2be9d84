/*
 * Reacts to selection in the menu tree. When the first selected object carries an ingredient, it
 * becomes view.selectedObject, its id goes into view.pendingId when non-null, and a context menu
 * that the view builds on the stored composite is attached. Any other selection leaves the tree
 * with no context menu.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.ui.model.MenuTreeObject;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Handles selection events on a menu tree model.  
 */
class MenuTreeSelectionListener implements ISelectionChangedListener {
	
 
	private MenuPlanningView view;
	private final Composite composite;
	
	MenuTreeSelectionListener(MenuPlanningView view, Composite composite) {
		this.view = view;
		this.composite = composite;
	}

	public void selectionChanged(SelectionChangedEvent e) {
		IStructuredSelection structuredSelection = (IStructuredSelection) view.menuViewer.getSelection();
		MenuTreeObject object = (MenuTreeObject) structuredSelection.getFirstElement();
		// instanceof is false for null, so a row whose ingredient is null falls to the else
		// branch, the same as an empty selection.
		if (object != null && object.getIngredient() instanceof Ingredient) {
			if (object.getIngredient().getId() != null) {
				view.pendingId = object.getIngredient().getId();
			}
			view.selectedObject = object;
			// A new context menu is built on every qualifying selection rather than reused.
			view.menuViewer.getControl().setMenu(view.createTreeContextMenu(composite));
		} else {
			view.menuViewer.getControl().setMenu(null);
			
		}
	}
}
