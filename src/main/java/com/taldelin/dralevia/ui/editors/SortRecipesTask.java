/*
 * Sorts the library editor's recipe table on the UI thread. It starts an indeterminate progress
 * task and shows an information dialog if the table has no rows; otherwise it rewrites the display
 * ordinals through CookbookActions.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

class SortRecipesTask implements Runnable
{
	private SortRecipesRunnable2 self;
	private final IProgressMonitor progressMonitor;

	SortRecipesTask(SortRecipesRunnable2 self, IProgressMonitor progressMonitor)
	{
		this.self = self;
		this.progressMonitor = progressMonitor;
	}

	public void run()
	{
		// -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate bar.
		progressMonitor.beginTask("Sorting Recipes", -1);

		// getItems returns every row, not only the selected ones, so this check is for an empty
		// table.
		TableItem[] selected = self.listener.editor.recipeTable.getTable().getItems();
		if (selected.length==0)
		{
			Dialogs.getInstance().showInfo(AppMessages.getMessage("sort.recipes.title"),AppMessages.getMessage("sort.recipes.msg"),self.listener.editor.libraryImage);
			return;
		}
		// Only this sort passes true as the last argument; the chapter and cookbook sorts pass
		// false.
		CookbookActions.reorderDisplayOrdinals(self.listener.editor.recipeTable, self.listener.editor.contentActions,true);

		progressMonitor.done();
	}
}
