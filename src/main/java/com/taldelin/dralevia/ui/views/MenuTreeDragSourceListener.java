/*
 * Starts a drag from the menu tree by putting the first selected MenuTreeObject into the event
 * data and setting view.busy. Any exception is logged as an error status under the plug-in id
 * instead of propagating.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.model.MenuTreeObject;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Supplies the dragged object of the menu tree model.
 */
class MenuTreeDragSourceListener extends DragSourceAdapter {
	
	private MenuPlanningView view;
	
	MenuTreeDragSourceListener(MenuPlanningView view) {
		this.view = view;
	}

	
	public void dragSetData(DragSourceEvent event) {
		try {
			IStructuredSelection selection = (IStructuredSelection) view.menuViewer.getSelection();
			MenuTreeObject sourceElement = (MenuTreeObject) selection.getFirstElement();
			// With nothing selected, the event data stays unset and busy is not raised.
			if (sourceElement == null) {
				return;
			}
			
			event.data = sourceElement;
			// busy is set only once there is data to drag, and this listener never clears it.
			view.busy = true;
		} catch (Exception ex) {
			Status s = new Status(Status.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
			MenuPlanningView.log.log(s);
		}
	}
}
