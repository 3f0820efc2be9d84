/*
 * Downloads a cookbook archive into a local file while a progress dialog shows a task of unknown
 * length. The archive location and the display name come from the CookBookPurchase reached through
 * the runnable that created this work.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class CookBookDownloadWork implements IRunnableWithProgress {
	private CookBookDownloadRunnable task;
	/** The target file. */
	private final File targetFile;
	
	/**
	 * Instantiates a new cook book download work.
	 *
	 * @param _targetFile the target file
	 */
	CookBookDownloadWork(CookBookDownloadRunnable _task, File _targetFile) {
		task = _task;
		targetFile = _targetFile;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final void run(IProgressMonitor monitor) {
		monitor.beginTask(AppMessages.getMessage("purchase.download.book.message", task.owner.cookBookName), IProgressMonitor.UNKNOWN);
		
		try {
			// Any failure here, from a malformed location to a network or disk error, is only
			// printed, so monitor.done() below is still reached and the dialog closes normally.
			URL source = new URL(task.owner.archivePath);
			FileUtils.copyURLToFile(source, targetFile);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		monitor.done();
	}
}
