/*
 * After a background Pinterest import, looks up the cook book whose title RecipeFetchJob left in
 * resultRecipe and shows it on the bookshelf. RecipeFetchJob posts it with asyncExec, so it runs
 * on the UI thread, where views and message boxes may be touched. When no cook book has that name,
 * it shows the "nothing to capture" message and ends the monitor. Otherwise it brings up the
 * bookshelf view, loads, selects and refreshes the book, then shows a success notice.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

class BookshelfRefreshJobTask implements Runnable {
    private RecipeFetchJob parent;
    private final IProgressMonitor monitor;

    BookshelfRefreshJobTask(RecipeFetchJob parent, IProgressMonitor monitor) {
        this.parent = parent;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        CookBookService service = ServiceFactory.getInstance().getCookBookService();
        // resultRecipe holds a cook book title read back from the importer, not a recipe, and
        // starts as an empty string.
        CookBook cookBook = service.findCookBookByName(parent.resultRecipe);
        if (cookBook == null) {
            NotificationService.getInstance();
            NotificationService.showMessageBox(AppMessages.getMessage("nothing.to.capture.title"), AppMessages.getMessage("nothing.to.capture.msg"), 0);
            // The monitor is ended here only; on success it is passed on to loadCookBook instead.
            monitor.done();
        } else {
            // Make sure we're in the bookshelf view
            BookshelfView view = PerspectiveManager.getBookshelfView();
            // If the bookshelf view isn't open, switch to the recipe browser perspective and look
            // it up again; it can still be null, which skips the view steps but not the success
            // notice.
            if (view == null) {
                PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", false);
                view = PerspectiveManager.getBookshelfView();
            }
            if (view != null) {
                // Collapse first, then load the book into the view before selecting it and running
                // the refresh action.
                view.getTreeViewer().collapseAll();
                view.loadCookBook(cookBook, monitor);
                view.selectCookBook(cookBook, null, true);
                view.getRefreshAction().run();
            }
            Image image = PluginActivator.getDefault().getImage("app");
            NotificationService.getInstance().showInfo(AppMessages.getMessage("finished"), AppMessages.getMessage("capture.success.msg"), image);
        }
    }
}
