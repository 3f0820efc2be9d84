/*
 * Shows a modal progress dialog titled with the cookbook name and runs a DownloadProgressTask
 * inside it. The dialog's parent shell is read from the owning ReDownloadCookbookFunction, so that
 * function must hold its shell before this runs.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.dralevia.ui.ProgressTitleDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;

final class DownloadCookbookRunnable implements Runnable {
	
	private final String title;
	private final String url;
	private final File file;
	private ReDownloadCookbookFunction function;
	
	DownloadCookbookRunnable(ReDownloadCookbookFunction function, String title, String url, File file) {
		this.function = function;
		this.title = title;
		this.url = url;
		this.file = file;
	}
	
	@Override
	public void run() {
		final ProgressMonitorDialog d = new ProgressTitleDialog(function.shell, AppMessages.getMessage("purchase.download.book.message", title));
		final DownloadProgressTask task = new DownloadProgressTask(this, title, url, file);
		
		try {
			// The first flag forks the task onto a worker thread while the dialog stays
			// responsive, and the second hides the cancel button. The call blocks until the task
			// finishes, and both exceptions are only printed.
			d.run(true, false, task);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
