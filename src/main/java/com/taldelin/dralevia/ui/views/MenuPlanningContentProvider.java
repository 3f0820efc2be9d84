/*
 * Supplies the rows for the label viewer. The input must be a Vector, and its elements become the
 * rows in list order; dispose and inputChanged do nothing.
 */
package com.taldelin.dralevia.ui.views;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class MenuPlanningContentProvider implements IStructuredContentProvider {
	
	private MenuPlanningView view;
	
	MenuPlanningContentProvider(MenuPlanningView view) {
		this.view = view;
	}
	
	public Object[] getElements(Object parent) {
		Vector labelList = (Vector) parent;
		// toArray returns a snapshot, so later changes to the vector only show after the viewer
		// refreshes.
		return labelList.toArray();
	}
	
	public void dispose() {
	}
	
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

}
