/*
 * Completes a CaptureJob on the UI thread, where the job queues it with asyncExec after a
 * successful import. It finds the cookbook by the title held in the job's result. If there is
 * none, it shows the nothing-to-capture message and ends the monitor. Otherwise it collapses the
 * bookshelf tree, reveals and selects that book, refreshes the view and reports success.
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

final class JobFinishedRunnable implements Runnable {
	private CaptureJob job;
	private final IProgressMonitor monitor;

	JobFinishedRunnable(CaptureJob job, IProgressMonitor monitor) {
		this.job = job;
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		CookBookService cbService = ServiceFactory.getInstance()
				.getCookBookService();
		CookBook cookbook = cbService.findCookBookByName(job.result);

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

		// A closed bookshelf view gets one retry after switching to the recipe browser
		// perspective. If it stays null, only the success message appears.
		if (bookshelfView == null) {
			PerspectiveManager
					.switchPerspective(
							"com.taldelin.dralevia.ui.application.recipeBrowserPerspective",
							false);
			bookshelfView = PerspectiveManager.getBookshelfView();
		}
		if (bookshelfView != null) {
			bookshelfView.getTreeViewer().collapseAll();
			// showBook is called twice, first with the job's monitor, then with a null monitor and
			// true. The refresh action runs only after both calls.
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
