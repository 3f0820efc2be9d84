/*
 * Puts the first element selected in the ingredient viewer into the drag event's data; any
 * exception while doing so is logged as an error status under the plug-in id instead of
 * propagating.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

class LabelDragSourceListener extends DragSourceAdapter {
 
	private MenuPlanningView view;
	
	LabelDragSourceListener(MenuPlanningView view) {
		this.view = view;
	}

	public void dragSetData(DragSourceEvent event) {
		try {
			IStructuredSelection selection = (IStructuredSelection) view.ingredientViewer.getSelection();
			// An empty selection gives a null first element, so the drag carries null data.
			event.data = selection.getFirstElement();

		} catch (Exception ex) {
			Status s = new Status(Status.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
			MenuPlanningView.log.log(s);
		}
	}
}
