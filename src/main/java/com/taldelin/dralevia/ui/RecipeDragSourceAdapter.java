/*
 * Supplies the selected BookshelfView.TreeObject items of a viewer as drag data and, after a move,
 * detaches them from their parents. dragSetData offers the array directly for TreeObjectTranser,
 * or its byte form wrapped for PluginTransfer. dragFinished then clears each dragged item's parent
 * and refreshes the viewer.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.PluginTransferData;

public class RecipeDragSourceAdapter extends DragSourceAdapter {
	private StructuredViewer viewer;

	public RecipeDragSourceAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public void dragFinished(DragSourceEvent event) {
		// A cancelled or refused drag leaves the tree unchanged.
		if (!event.doit) {
			return;
		}
		
		// Only a move takes the items out of the source; the selection is read again here, so it
		// must still hold the dragged items.
		if (event.detail== DND.DROP_MOVE){
			IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
			Iterator itor = selection.iterator();
			while (itor.hasNext()){
				((BookshelfView.TreeObject)itor.next()).setParent(null);
			}
			viewer.refresh();
			return;
		}
	}

	public void dragSetData(DragSourceEvent event) {
		IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
		// The selection must hold only TreeObject items; any other element makes toArray throw
		// ArrayStoreException.
		BookshelfView.TreeObject[] treeObjs = (BookshelfView.TreeObject[])sel.toList().toArray(new BookshelfView.TreeObject[sel.size()]);
		if (TreeObjectTranser.getInstance().isSupportedType(event.dataType)){
			event.data = treeObjs;
		}else if (PluginTransfer.getInstance().isSupportedType(event.dataType)){
			byte[] data = TreeObjectTranser.getInstance().toByteArray(treeObjs);
			event.data = new PluginTransferData("com.taldelin.dralevia.ui.recipedropaction", data);
		}
	}
}
