/*
 * Sorts the library editor's book table on the UI thread. It starts an indeterminate progress task
 * and shows an information dialog if the table has no rows; otherwise it rewrites the display
 * ordinals through CookbookActions.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

class SortCookBookTask implements Runnable
{
	private SortCookBookRunnable self;
	private final IProgressMonitor progressMonitor;

	SortCookBookTask(SortCookBookRunnable self, IProgressMonitor progressMonitor)
	{
		this.self = self;
		this.progressMonitor = progressMonitor;
	}

	public void run()
	{
		// -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate bar.
		progressMonitor.beginTask("Sorting Cookbooks", -1);

		// getItems returns every row, not only the selected ones, so this check is for an empty
		// table.
		TableItem[] selected = self.listener.editor.bookTable.getTable().getItems();
		if (selected.length==0)
		{
			Dialogs.getInstance().showInfo(AppMessages.getMessage("sort.books.title"),AppMessages.getMessage("sort.books.msg"),self.listener.editor.libraryImage);
			
			return;
		}
		// The last argument is false here, as in the chapter sort; the recipe sort passes true.
		CookbookActions.reorderDisplayOrdinals(self.listener.editor.bookTable, self.listener.editor.contentActions,false);

		progressMonitor.done();
	}
}
