/*
 * Starts an indeterminate "Reopening Database..." progress task and makes one cookbook descriptor
 * lookup for id 0 through the service factory's cookbook service, discarding the result.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class DatabaseReopenTask implements IRunnableWithProgress {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) {
		monitor.beginTask("Reopening Database...", IProgressMonitor.UNKNOWN);
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		cookBookService.findCookBookDescriptor(0L);
		monitor.done();
	}

}
