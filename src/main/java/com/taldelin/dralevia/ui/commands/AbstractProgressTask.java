package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.support.ProgressListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * progress listener that reports to the progress monitor of the running task
 * 
 */
abstract class AbstractProgressTask implements ProgressListener, IRunnableWithProgress {
	/**
	 * Stays null until a subclass's run stores the monitor; every callback is a no-op until then.
	 */
	protected IProgressMonitor monitor = null;
	/**
	 * Subclasses override this before the first setTotalCount call, which uses it as the task
	 * label.
	 */
	protected String taskName = "Importing...";


	/**
	 * set current progress.
	 * @param amount the amount
	 */
	@Override
	public void setProgress(final int amount) {
		if (monitor != null) {
			monitor.worked(amount);
		}
	}

	/**
	 * set total amount.
	 * @param amount the amount total
	 */
	@Override
	public void setTotalCount(final int amount) {
		if (monitor != null) {
			// Starts the monitor task, so the total must be reported before any progress.
			monitor.beginTask(taskName, amount);
		}
	}

	/**
	 * signal that the task is complete.
	 */
	@Override
	public void completed() {
		if (monitor != null) {
			monitor.done();
		}
	}
}
