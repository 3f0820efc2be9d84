/*
 * Renumbers the display order of the chapter table's rows on the display thread, through
 * CookbookActions.reorderDisplayOrdinals with the editor's shared state holder, and reports an
 * indeterminate task on the monitor passed in by ChapterSorter.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handler that sorts the chapters (folders) in the Chapter viewer.
 */
class SortChaptersSyncRunnable implements Runnable {
    private ChapterSorter owner;

    private final IProgressMonitor monitor;
    SortChaptersSyncRunnable(ChapterSorter param0, IProgressMonitor param1) {
        owner = param0;
        monitor = param1;
    }

    @Override
    public void run() {
        // The amount of work is not known in advance, so the task is begun as UNKNOWN.
        monitor.beginTask(
                AppMessages.getMessage("sorting.chapters"),
                IProgressMonitor.UNKNOWN);

        TableItem[] chapterItems = owner.adapter.editor.chapterViewer
                .getTable().getItems();

        // An empty chapter table produces an information notice and returns before any reordering.
        if (chapterItems.length == 0) {
            NotificationService.getInstance().showInfo(
                    AppMessages.getMessage("sort.chapters.title"),
                    AppMessages.getMessage("sort.chapters.msg"),
                    owner.adapter.editor.editorImage);
            return;
        }
        CookbookActions.reorderDisplayOrdinals(
                owner.adapter.editor.chapterViewer,
                owner.adapter.editor.sharedStateHolder, false);

        monitor.done();
    }

}
