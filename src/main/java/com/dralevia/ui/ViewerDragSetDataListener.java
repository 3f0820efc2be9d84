/*
 * Supplies the viewer's current selection as the drag data when a drag starts from that viewer.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class ViewerDragSetDataListener extends DragSourceAdapter {

	private StructuredViewer viewer;

	public ViewerDragSetDataListener(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		if (!event.doit)
			return;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// The ISelection object itself is handed over, so the drop side must accept that object as
		// the transfer data.
		event.data = viewer.getSelection();
	}
}
