/*
 * Does the same work as BookshelfRefreshJobTask, but for RecipeFetchOperation: it finds the cook
 * book named by the operation's resultRecipe and shows it on the bookshelf. It is queued on the UI
 * thread with asyncExec. When no book has that name, it shows the "nothing to capture" message,
 * ends the monitor and returns early. Otherwise it loads, selects and refreshes the book and shows
 * a success notice.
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

class BookshelfRefreshTask implements Runnable {
    private RecipeFetchOperation parent;
    private final IProgressMonitor monitor;

    BookshelfRefreshTask(RecipeFetchOperation parent, IProgressMonitor monitor) {
        this.parent = parent;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        CookBookService service = ServiceFactory.getInstance().getCookBookService();
        // resultRecipe stays an empty string when the operation's URL matched none of its
        // importers.
        CookBook cookBook = service.findCookBookByName(parent.resultRecipe);
        if (cookBook == null) {
            NotificationService.getInstance();
            NotificationService.showMessageBox(AppMessages.getMessage("nothing.to.capture.title"), AppMessages.getMessage("nothing.to.capture.msg"), 0);
            monitor.done();
            return;
        }
        // Make sure we're in the bookshelf view
        BookshelfView view = PerspectiveManager.getBookshelfView();
        // A missing bookshelf view triggers a switch to the recipe browser perspective and a
        // second lookup; if that lookup is still null, only the view steps are skipped.
        if (view == null) {
            PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", false);
            view = PerspectiveManager.getBookshelfView();
        }
        if (view != null) {
            // Order matters here: collapse, then load the book into the tree, then select it and
            // refresh.
            view.getTreeViewer().collapseAll();
            view.loadCookBook(cookBook, monitor);
            view.selectCookBook(cookBook, null, true);
            view.getRefreshAction().run();
        }
        Image image = PluginActivator.getDefault().getImage("app");
        NotificationService.getInstance().showInfo(AppMessages.getMessage("finished"), AppMessages.getMessage("capture.success.msg"), image);
    }
}
