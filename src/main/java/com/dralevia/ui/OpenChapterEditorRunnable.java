/*
 * Opens the chapter editor for a folder identified by id text, passing along the cookbook that
 * holds the folder. The id is cleaned and parsed, then resolved to a folder. The folder's cookbook
 * is looked up by the folder's own id, and the folder and the cookbook id go into the editor input
 * that is shown and then navigated to. A null id does nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class OpenChapterEditorRunnable implements Runnable {

    private final OpenChapterEditorServlet servlet;

    private final String folderId;

    /**
     * @param openChapterEditorServlet
     */
    OpenChapterEditorRunnable(OpenChapterEditorServlet openChapterEditorServlet, String folderId) {
        this.servlet = openChapterEditorServlet;
        this.folderId = folderId;
    }

    public void run() {
        if (folderId != null) {
            // Strips every comma and space, so a formatted id such as "1,234" or "1 234" becomes
            // "1234" before parsing; any other stray character still makes parseLong throw.
            String processedId = folderId.replaceAll("[, ]", "");

            final long id = Long.parseLong(processedId);
            final FolderService folderService = ServiceFactory.getInstance().getFolderService();
            final Folder folder = folderService.findFolder(id);
            // The cookbook is found from the loaded folder's id, and only the cookbook's id is
            // kept for the input.
            final CookBook cookBook = folderService.findCookBookForFolder(folder.getId());
            final ChapterEditorInput chapterEditorInput = new ChapterEditorInput(folder, cookBook.getId());
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                AbstractCookBookEditor editor = EditorManager.getInstance().showChapter(activePage, chapterEditorInput, true);
                editor.navigateTo(chapterEditorInput);
            }
            catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    }
}
