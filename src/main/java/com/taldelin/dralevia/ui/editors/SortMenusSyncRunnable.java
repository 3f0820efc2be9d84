/*
 * Sorts the menu home table on the UI thread: with no rows it shows an informational dialog,
 * otherwise it rewrites the menus' display ordinals through CookbookActions and completes the
 * monitor.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

class SortMenusSyncRunnable implements Runnable {

    private final IProgressMonitor monitor;

    private SortMenusRunnableWithProgress task;

    SortMenusSyncRunnable(SortMenusRunnableWithProgress sortMenusRunnableWithProgress, IProgressMonitor iProgressMonitor) {
        this.task = sortMenusRunnableWithProgress;
        this.monitor = iProgressMonitor;
    }

    @Override
    public void run() {
        this.monitor.beginTask("Sorting Menus", 4);
        // The editor is reached through the task's adapter, which supplies the menu table, planner
        // and title image.
        TableItem[] items = this.task.adapter.editor.menuTable.getTable().getItems();
        // An empty table has nothing to reorder, so the user gets the sort message instead.
        if (items.length == 0) {
            Dialogs.getInstance().showInfo(AppMessages.getMessage("sort.menus.title"), AppMessages.getMessage("sort.menus.msg"), this.task.adapter.editor.titleImage);
        } else {
            CookbookActions.reorderDisplayOrdinals(this.task.adapter.editor.menuTable, this.task.adapter.editor.planner, false);
            this.monitor.done();
        }
    }
}
