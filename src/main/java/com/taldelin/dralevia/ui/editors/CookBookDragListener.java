/*
 * Feeds drag-and-drop from the cookbook editor's chapter viewer with data taken from the viewer's
 * current selection.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

class CookBookDragListener implements DragSourceListener {

	private CookBookEditor editor;

	CookBookDragListener(CookBookEditor editor) {
		this.editor = editor;
	}

	public void dragStart(DragSourceEvent event) {
		// nothing to do
	}

	public void dragSetData(DragSourceEvent event) {
		// The editor builds the transfer data from whatever is selected when the drop target asks
		// for it.
		event.data = editor.getSelectedElements(editor.chapterViewer);
	}

	public void dragFinished(DragSourceEvent event) {
		try {
			IStructuredSelection selection = (IStructuredSelection) editor.chapterViewer
					.getSelection();
			// If the first selected element is not a Folder, this cast throws, and the catch block
			// below only prints the stack trace; an empty selection gives null and returns early.
			Folder f = (Folder) selection.getFirstElement();
			if (f == null || !(f instanceof Folder))
				return;
			event.data = f;

		} catch (Exception e1) {
			// Error during drag finished operation
			e1.printStackTrace();
		}
	}
}
