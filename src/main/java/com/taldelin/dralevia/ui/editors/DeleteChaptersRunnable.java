/*
 * Deletes the chapters selected in the cookbook editor's chapter table after the user confirms.
 * Runs on the UI thread under a busy cursor held by its task. An empty table or an empty selection
 * shows an info notice and deletes nothing. Each confirmed chapter is deleted through
 * DescriptorActions and then removed from the bookshelf, and open editors are closed or refreshed.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TableItem;

class DeleteChaptersRunnable implements Runnable {

	private DeleteChaptersTask task;

	DeleteChaptersRunnable(DeleteChaptersTask task) {
		super();
		this.task = task;
	}

	@Override
	public void run() {
		// Whatever path is taken below, the finally block puts the shell back to its default
		// cursor.
		task.shell.setCursor(task.busyCursor);
		try {
			boolean response = false;
			ISelection selection = task.editor.chapterViewer.getSelection();

			// The count comes from the SWT table, not the viewer selection, and decides which
			// question is asked.
			int selectionCount = task.editor.chapterViewer.getTable().getSelectionCount();
			// check if chapter list is empty
			if (task.editor.chapterViewer.getTable().getItemCount() == 0) {
				NotificationService.getInstance().showInfo(
						AppMessages.getMessage("wait"),
						AppMessages.getMessage("no.chapters.to.delete"),
						task.editor.editorImage );
			} else {
				task.shell.setCursor(task.busyCursor);
				// check if a chapter is selected
				if (selectionCount == 0) {
					NotificationService.getInstance().showInfo(
							AppMessages.getMessage("wait"),
							AppMessages.getMessage("select.chapter.to.delete"),
							task.editor.editorImage);
				} else {
					task.shell.setCursor(task.busyCursor);
					// With three chapters selected, the multiple-delete warning is shown with the
					// number 3; with one, the chapter title is named instead.
					if (selectionCount > 1) {
						response = MessageDialog.openQuestion(null, AppMessages
								.getMessage("confirm.multiple.chapter.delete"),
								AppMessages.getMessage("multiple.chapter.delete.warn",
										selectionCount));
					} else {
						// Exactly one row is selected here, so the first element is that chapter.
						Folder f = (Folder) ((IStructuredSelection) selection).getFirstElement();
						response = MessageDialog.openQuestion(null, AppMessages.getMessage(
								"delete.with.name.title", f.getTitle()), AppMessages
								.getMessage("single.entity.delete.warn", f.getTitle()
										.replace("&", "&&"))); // escape '&' so it is shown literally
					}

					task.shell.setCursor(task.busyCursor);
					// if response is yes - delete selection from the list and from the
					// database
					if (response) {
						// The service is only needed to look up the owning cookbook for each
						// removal.
						CookBookService service = ServiceFactory.getInstance().getCookBookService();
						// The rows are read from the table again, so each item's data is the
						// Folder shown in that row.
						TableItem[] items = task.editor.chapterViewer.getTable().getSelection();
						for (TableItem item : items) {
							Folder f = (Folder) item.getData();
							// Bookshelf removal and editor updates happen only for items whose
							// delete reports success; a failed item is skipped and the loop goes
							// on.
							if (DescriptorActions.deleteItem(f)) {
								BookshelfView view = PerspectiveManager
										.getBookshelfView();
								// The cookbook is looked up by the editor's bookId for every item;
								// when the bookshelf view is not open, null is passed instead of
								// its tree viewer.
								task.editor.sharedStateHolder.removeFromBookshelf(f, service
										.findCookBook(task.editor.bookId),
										view != null ? view.getTreeViewer() : null);

								// The table is refreshed after each deletion, so removed rows
								// disappear while the loop runs.
								task.editor.chapterViewer.refresh();
								CookbookActions.closeEditorsForType(f);
								CookbookActions.refreshOpenEditors();
							}
						}
					}
				}
			}
		} finally {
			task.shell.setCursor(null);
		}
	}
}
