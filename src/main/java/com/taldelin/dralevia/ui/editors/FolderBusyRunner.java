package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Work of the "Duplicate" item of the recipe pop-up menu, run under a busy indicator by
 * AddToBookshelfBusyListener: each selected recipe is copied into the chapter and the copy is
 * added to the bookshelf.
 */
class FolderBusyRunner implements Runnable {

	private AddToBookshelfBusyListener listener;

	private final TableViewer viewer;

	/**
	 * The chapter to copy into, or null to take the chapter selected in the second viewer.
	 */
	private final Folder folder;

	private final TableViewer secondViewer;

	FolderBusyRunner(AddToBookshelfBusyListener listener, TableViewer tableViewerRef, Folder folderRef,
			TableViewer secondTableViewerRef) {
		this.listener = listener;
		this.viewer = tableViewerRef;
		this.folder = folderRef;
		this.secondViewer = secondTableViewerRef;
	}

	public void run() {
		// An empty selection copies nothing and refreshes nothing.
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (selection.isEmpty())
			return;

		// A chapter given to the constructor wins. Only otherwise is the first element selected in
		// the second viewer used, and only if it is a Folder.
		Folder target = folder;
		if (target == null && secondViewer != null) {
			Object chapter = ((StructuredSelection) secondViewer.getSelection()).getFirstElement();
			if (chapter instanceof Folder) {
				target = (Folder) chapter;
			}
		}
		// Without a chapter there is nowhere to put the copies.
		if (target == null)
			return;

		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		// The view is looked up once; when it is not open, null is passed on as the tree viewer.
		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
		for (Object element : selection.toList()) {
			// Non-recipe elements are skipped silently.
			if (!(element instanceof RecipeDescriptor))
				continue;
			// copyItemInto always makes a new recipe, also when one of the same name is in the
			// chapter (which is the case for a duplicate in its own chapter).
			Long copyId = DescriptorActions.copyItemInto((RecipeDescriptor) element, target);
			// A null ID means no copy was made. That recipe is not added, and the loop goes on
			// with the next one.
			if (copyId != null) {
				ContentActions.addToBookshelf(recipeService.findRecipe(copyId), target,
						bookshelfView != null ? bookshelfView.getTreeViewer() : null);
			}
		}

		// Both tables are refreshed once, after all copies are made.
		if (secondViewer != null) {
			secondViewer.refresh();
		}
		viewer.refresh();
	}
}
