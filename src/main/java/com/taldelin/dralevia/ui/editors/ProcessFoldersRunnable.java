/*
 * Deletes every Folder selected in the viewer. For each one that is deleted, it removes the folder
 * from the bookshelf, closes its editors, refreshes open editors, and refreshes the recipe view,
 * the second viewer and this viewer. The task's busy cursor is shown while this runs.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

class ProcessFoldersRunnable implements Runnable {

	private ProcessFoldersTask task;
	private final TableViewer viewer;
	private final TableViewer secondViewer;

	ProcessFoldersRunnable(ProcessFoldersTask task, TableViewer viewer, TableViewer secondViewer) {
		super();
		this.task = task;
		this.viewer = viewer;
		this.secondViewer = secondViewer;
	}

	@Override
	public void run() {
		task.shell.setCursor(task.busyCursor);
		try {
			// get selection content
			StructuredSelection selection = (StructuredSelection) viewer.getSelection();
			// With nothing selected it returns at once; the finally block still resets the cursor.
			if (selection.isEmpty())
				return;
			// Every selected element is cast to Folder, so a non-Folder element throws
			// ClassCastException and stops the loop.
			List list = selection.toList();

			BookshelfView view = PerspectiveManager.getBookshelfView();
			ContentActions helper = new ContentActions();
			for (Iterator iter = list.iterator(); iter.hasNext(); ) {
				Folder f = (Folder) iter.next();
				// Only a successful delete leads to the bookshelf and view updates below.
				if (DescriptorActions.deleteItem(f)) {
					// No cookbook is passed here; the bookshelf tree viewer is passed only when
					// that view is open.
					ContentActions.removeFromBookshelf(f, null,
							view != null ? view.getTreeViewer() : null);
					// close and refresh the cookbook editors,
					// and the recipe list as well if it is open
					CookbookActions.closeEditorsForType(f);
					CookbookActions.refreshOpenEditors();
					// The recipe view is refreshed only when it is open.
					RecipeView rview = PerspectiveManager.getRecipeView();
					if (rview != null)
						rview.getTreeViewer().refresh();
					// refresh visible views
					if (secondViewer != null)
						secondViewer.refresh();
					// The viewers are refreshed once for each deleted folder, not once at the end.
					viewer.refresh();

				}
			}
		} finally {
			task.shell.setCursor(null);
		}
	}
}
