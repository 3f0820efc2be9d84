/*
 * Provides the selected BookshelfView.TreeObject items of a viewer as drag data, directly for
 * TreeObjectTranser or as bytes wrapped for PluginTransfer. Finishing a drag changes nothing in
 * the source viewer.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.PluginTransferData;

public class RecipeListDragSourceAdapter extends DragSourceAdapter {
	private StructuredViewer viewer;

	public RecipeListDragSourceAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public void dragFinished(DragSourceEvent event) {
		// Beyond this check nothing happens, so even a move leaves the dragged items in this list.
		if (!event.doit) {
			return;
		}
	}

	public void dragSetData(DragSourceEvent event) {
		IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
		BookshelfView.TreeObject[] treeObjs = (BookshelfView.TreeObject[])sel.toList().toArray(new BookshelfView.TreeObject[sel.size()]);
		// A data type matching neither transfer leaves event.data unset.
		if (TreeObjectTranser.getInstance().isSupportedType(event.dataType)){
			event.data = treeObjs;
		}else if (PluginTransfer.getInstance().isSupportedType(event.dataType)){
			byte[] data = TreeObjectTranser.getInstance().toByteArray(treeObjs);
			// plugin transfers are handled by the drop action with this id
			event.data = new PluginTransferData("com.taldelin.dralevia.ui.recipedropaction", data);
		}
	}
}
