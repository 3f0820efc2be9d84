/*
 * Eclipse background job that imports a Pinterest cookbook from a URL and stores its title in
 * result. It then queues JobFinishedRunnable on the UI thread to reveal the book. Any exception is
 * printed and returned as an ERROR status, and in that case no finisher is queued.
 */
package com.taldelin.dralevia.ui.importer2;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

final class CaptureJob extends Job {

	private final String url;
	private RecipeCapture owner;
	/**
	 * Assigned only after a successful import, and read later on the UI thread by
	 * JobFinishedRunnable.
	 */
	public String result = "";

	CaptureJob(RecipeCapture owner, String name, String path) {
		super(name);
		this.owner = owner;
		this.url = path;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		PinterestImporter scraper = null;

		try {
			scraper = new PinterestImporter();
			scraper.importCookBook(url, null, monitor);
            this.result = scraper.getCookBookTitle(url);
            scraper.reset();
			// Exceptions are printed and reported as an error status, so failures are shown.
			if (monitor != null) {
				monitor.setTaskName("Refreshing Bookshelf");
			}

			Display.getDefault().asyncExec(
					new JobFinishedRunnable(this, monitor));
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Status(IStatus.ERROR, CaptureJob.class.getName(),
					"Import failed: " + ex.getMessage(), ex);
		}

		return Status.OK_STATUS;
	}
}
