/*
 * Performs a drop of the descriptors held in BookshelfView.draggedDescriptors onto the element
 * selected in the owner's view; BusyCursorTask runs it synchronously on the UI thread. It returns
 * without doing anything unless descriptors are being dragged and exactly one Descriptor is
 * selected as the target. On a CookBook target each accepted descriptor is pasted, and the folder
 * found by the new id is added to the tree. On a Folder target the recipe found by the new id is
 * added instead. The wait cursor is set before the try, so the finally block restores it on every
 * exit, including the early returns.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.List;

class DropProcessor  implements Runnable {

	private BusyCursorTask context;

	DropProcessor(BusyCursorTask context) {
		this.context = context;
	}

	@Override
	public void run() {

		context.shell.setCursor(context.waitCursor);
		try {

			// drag source has to have data to be processed
			if (BookshelfView.draggedDescriptors.isEmpty()) {
				return;
			}

			// drop target has to exist to process
			final List<?> target = context.owner.view.getSelectedItems();
			if (target.isEmpty()) {
				return;
			}

			// only deal with single selections
			if (target.size() > 1) {
				return;
			}
			// only descriptors are handled
			final Object receiver = target.get(0);
			if (!(receiver instanceof Descriptor)) {
				return;
			}

			// A Descriptor that is neither a CookBook nor a Folder passes the checks above but
			// matches neither branch, so nothing is pasted.
			if (receiver instanceof CookBook) {
				final FolderService folderService = ServiceFactory.getInstance().getFolderService();
				for (Descriptor element : BookshelfView.draggedDescriptors) {
					final Descriptor descriptor = element;
					// Only descriptors whose content type value is 2 are pasted into a cookbook;
					// every other dragged descriptor is skipped without notice.
					if (descriptor.getContentType().value() == 2)  {
						final Long newDescriptorId = context.owner.view.contentActions.pasteDescriptor(descriptor, (CookBook) receiver, true);
						// The wait cursor is set again after each paste, so it stays on the shell
						// for the rest of the loop.
						context.shell.setCursor(context.waitCursor);
						// A null id means the paste produced no new element, so nothing is added
						// to the bookshelf tree.
						if (newDescriptorId != null) {
							context.owner.view.contentActions.addToBookshelf(folderService.findFolder(newDescriptorId), (CookBook) receiver, context.owner.view.treeViewer);
						}
					}
				}
			} else if (receiver instanceof Folder) {
				final RecipeService service = ServiceFactory.getInstance().getRecipeService();
				for (Descriptor element : BookshelfView.draggedDescriptors) {
					final Descriptor descriptor = element;
					// The folder branch accepts only descriptors whose content type value is 4.
					if (descriptor.getContentType().value() == 4)  {
						final Long newDescriptorId = context.owner.view.contentActions.pasteDescriptor(descriptor, (Folder) receiver, true);
						context.shell.setCursor(context.waitCursor);
						if (newDescriptorId != null) {
							context.owner.view.contentActions.addToBookshelf(service.findRecipe(newDescriptorId), (Folder) receiver, context.owner.view.treeViewer);
						}
					}
				}
			}
		} finally {
			// A null cursor gives the shell back its default cursor.
			context.shell.setCursor(null);
		}
	}
}
