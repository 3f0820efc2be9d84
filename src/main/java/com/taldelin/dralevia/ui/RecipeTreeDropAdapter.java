/*
 * Drops tree-object items into a tree viewer, under the item pointed at or, when there is none,
 * under the viewer's input.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class RecipeTreeDropAdapter extends ViewerDropAdapter {

	public RecipeTreeDropAdapter(Viewer viewer) {
		super(viewer);
	}


	public boolean performDrop(Object data) {
		BookshelfView.TreeObject target = (BookshelfView.TreeObject)getCurrentTarget();
		// With no item under the pointer, the viewer's input takes the items, so a drop on empty
		// space still lands at the top level.
		if (null==target) target = (BookshelfView.TreeObject)getViewer().getInput();
		BookshelfView.TreeObject[] toDrop = (BookshelfView.TreeObject[])data;
		TreeViewer viewer = (TreeViewer)getViewer();
		for (int i=0;i<toDrop.length;i++){
			// Only the viewer's display changes here; the dropped items' own parent is not set.
			viewer.add(target,toDrop[i]);
			viewer.reveal(toDrop[i]);
		}
		return true;
	}

	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return TreeObjectTranser.getInstance().isSupportedType(transferType);
	}
}
