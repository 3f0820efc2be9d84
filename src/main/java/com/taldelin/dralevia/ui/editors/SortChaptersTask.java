/*
 * Sorts the library editor's chapter table on the UI thread. It starts an indeterminate progress
 * task and shows an information dialog if the table has no rows; otherwise it rewrites the display
 * ordinals through CookbookActions.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

class SortChaptersTask implements Runnable
{
	private SortChaptersRunnable self;
	private final IProgressMonitor progressMonitor;

	SortChaptersTask(SortChaptersRunnable self, IProgressMonitor progressMonitor)
	{
		this.self = self;
		this.progressMonitor = progressMonitor;
	}

	public void run()
	{
		// -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate bar.
		progressMonitor.beginTask("Sorting Chapters", -1);

		// getItems returns every row, not only the selected ones, so this check is for an empty
		// table.
		TableItem[] selected = self.listener.editor.chapterTable.getTable().getItems();
		if (selected.length==0)
		{
			Dialogs.getInstance().showInfo(AppMessages.getMessage("sort.chapters.title"),AppMessages.getMessage("sort.chapters.msg"),self.listener.editor.libraryImage);
			
			return;
		}
		// The last argument is false here, as in the cookbook sort; the recipe sort passes true.
		CookbookActions.reorderDisplayOrdinals(self.listener.editor.chapterTable, self.listener.editor.contentActions,false);

		progressMonitor.done();
	}
}
