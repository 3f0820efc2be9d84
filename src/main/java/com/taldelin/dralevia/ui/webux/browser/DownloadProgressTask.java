/*
 * Copies the resource at a URL into a local file while reporting indeterminate progress to a JFace
 * monitor, as the work run inside DownloadCookbookRunnable's dialog.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class DownloadProgressTask implements IRunnableWithProgress {
	
	private final String title;
	private final String url;
	private final File file;
	private DownloadCookbookRunnable task;
	
	DownloadProgressTask(DownloadCookbookRunnable task, String title, String url, File file) {
		this.task = task;
		this.title = title;
		this.url = url;
		this.file = file;
	}
	
	@Override
	public final void run(IProgressMonitor monitor) {
		// The UNKNOWN total gives an indeterminate bar because the download size is not known up
		// front.
		monitor.beginTask(AppMessages.getMessage("purchase.download.book.message", title), IProgressMonitor.UNKNOWN);
		
		try {
			// A malformed URL or I/O failure is caught and printed, so done() below is still
			// reached.
			FileUtils.copyURLToFile(new URL(url), file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		monitor.done();
	}    
}
