/*
 * Copies bookshelf descriptors into the folder selected in the viewer. It walks BookshelfView's
 * shared selectedDescriptors and pastes each one whose content type value is 4. Each pasted recipe
 * is added to the bookshelf, and the viewers are refreshed after every paste. The task's busy
 * cursor is shown throughout.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

class RefreshFoldersRunnable implements Runnable {

	private RefreshFoldersTask task;
	private final TableViewer viewer;
	private final TableViewer secondViewer;

	RefreshFoldersRunnable(RefreshFoldersTask task, TableViewer viewer, TableViewer secondViewer) {
		this.task = task;
		this.viewer = viewer;
		this.secondViewer = secondViewer;
	}

	@Override
	public void run() {
		task.shell.setCursor(task.busyCursor);
		try {
			StructuredSelection selection = (StructuredSelection) viewer.getSelection();
			if (selection.isEmpty())
				return;
			// Only the first selected element is used, even when several rows are selected.
			Folder selectedFolder = (Folder) selection.getFirstElement();
			RecipeService service = ServiceFactory.getInstance().getRecipeService();
			BookshelfView view = PerspectiveManager.getBookshelfView();
			ContentActions helper = new ContentActions();
			// A null first element fails this check, so the method returns without pasting
			// anything.
			if (!(selectedFolder instanceof Folder))
				return;
			// add every recipe descriptor (content type 4) held by the bookshelf to the selected folder
			for (Iterator<Descriptor> bookshelfEntry = BookshelfView.selectedDescriptors.iterator(); bookshelfEntry.hasNext(); ) {
				final Descriptor d = bookshelfEntry.next();
				if (d.getContentType().value() == 4) {
					// pasteDescriptor returns the new recipe id, or null; with null, nothing is
					// added to the bookshelf, but the viewers below are still refreshed.
					Long recipeId = ContentActions.pasteDescriptor(d, selectedFolder, true);
					// The busy cursor is set again after each paste.
					task.shell.setCursor(task.busyCursor);
					if (recipeId != null)
						ContentActions.addToBookshelf(service.findRecipe(recipeId),
								selectedFolder, view != null ? view.getTreeViewer() : null);
					// The second viewer is optional and is skipped when null.
					if (secondViewer != null)
						secondViewer.refresh();
					viewer.refresh();
				}
			}
		} finally {
			task.shell.setCursor(null);
		}
	}
}
