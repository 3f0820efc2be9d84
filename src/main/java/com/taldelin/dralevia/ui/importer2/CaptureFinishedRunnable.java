/*
 * Finishes a cookbook capture on the UI thread after CaptureOperation queues it with asyncExec. It
 * looks up the cookbook named by the operation's result and reports when there is none. Otherwise
 * it reveals that book in the bookshelf view and shows a success message. The operation and its
 * progress monitor come from the worker that queued this, so result must be set before it runs.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

final class CaptureFinishedRunnable implements Runnable {
	private CaptureOperation task;
	private final IProgressMonitor monitor;

	CaptureFinishedRunnable(CaptureOperation task, IProgressMonitor monitor) {
		this.task = task;
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		CookBookService cbService = ServiceFactory.getInstance()
				.getCookBookService();
		// The title stored by the import is the only key. A null cookbook means no saved book
		// carries that name.
		CookBook cookbook = cbService.findCookBookByName(task.result);

		if (cookbook == null) {
			// Show error message
			Dialogs.getInstance().showMessageBox(
					AppMessages.getMessage("nothing.to.capture.title"),
					AppMessages.getMessage("nothing.to.capture.msg"),
					SWT.NONE);
			monitor.done();
			return;
		}

		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();

		// When the bookshelf view is closed, switching to the recipe browser perspective gives a
		// second chance to find it. If it is still null the book is not revealed, but the success
		// message below is still shown.
		if (bookshelfView == null) {
			PerspectiveManager
					.switchPerspective(
							"com.taldelin.dralevia.ui.application.recipeBrowserPerspective",
							false);
			bookshelfView = PerspectiveManager.getBookshelfView();
		}
		if (bookshelfView != null) {
			bookshelfView.getTreeViewer().collapseAll();
			bookshelfView.showBook(cookbook, monitor);
			bookshelfView.showBook(cookbook, null, true);
			bookshelfView.getRefreshAction().run();
		}

		// Display capture success message
		Image img_info = PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo(
				AppMessages.getMessage("finished"),
				AppMessages.getMessage("capture.success.msg"), img_info);
	}
}
