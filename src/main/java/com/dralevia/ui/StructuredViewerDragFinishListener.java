/*
 * Refreshes a structured viewer after a drag from it finishes as a move, so the viewer shows the
 * current model content.
 */
package com.dralevia.ui;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class StructuredViewerDragFinishListener extends DragSourceAdapter {

	private StructuredViewer viewer;

	public StructuredViewerDragFinishListener(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		if (!event.doit)
			return;
		// Copies and cancelled drags leave the viewer as it is.
		if (event.detail == DND.DROP_MOVE) {
			IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
			for (Iterator<?> elementsToDelete = selection.iterator(); elementsToDelete.hasNext();) {
				elementsToDelete.next();
			}
			// The viewer is refreshed from its content provider rather than having single elements
			// removed.
			viewer.refresh();
		}
	}

	/**
	 * Leaves event.data unset; in these files ViewerDragSetDataListener is the listener that fills
	 * it.
	 */
	@Override
	public void dragSetData(DragSourceEvent event) {
	}
}
