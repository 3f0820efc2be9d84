/*
 * Performs the upgrade inside a progress dialog. It creates an empty file named version12 in the
 * workspace and deletes the sampler file if it exists. It then emails the buyer a confirmation and
 * the receipts mailbox an HTML receipt built by the upgrade purchase.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.EmailUtil;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class UpgradeWork implements IRunnableWithProgress {
	private UpgradeRunnable owner;
	
	/** The order. */
	private final ActiveContentHelper order;
	
	UpgradeWork(UpgradeRunnable _owner, ActiveContentHelper _order)
	{
		owner = _owner;
		order = _order;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final void run(IProgressMonitor monitor) {
		monitor.beginTask(AppMessages.getMessage("upgrade.to.dralevia.12.task.message"), 
				IProgressMonitor.UNKNOWN);
		
		try {

			File versionFile = FileSupport.getWorkspaceFile("version12");
			// createNewFile does nothing if the file already exists.
			versionFile.createNewFile();
			
			File sample = FileSupport.getWorkspaceFile(FileLocations.SAMPLER_FILENAME);
			if (sample.exists()) {
				sample.delete();
			}
			
			monitor.setTaskName(AppMessages.getMessage("purchase.download.book.email.task"));
			
			// The buyer's address is taken from the order's image path, which the order dialog
			// fills with the billing email.
			EmailUtil.sendConfirmationEmail(AppMessages.getMessage("upgrade.to.dralevia.12.email.subject"), AppMessages.getMessage("upgrade.to.dralevia.12.email.message", order.getName()), order.getImagePath());

			EmailUtil.sendConfirmationEmail(AppMessages.getMessage("upgrade.to.dralevia.12.email.subject.dvo"), owner.owner.buildReceiptHtml(order), "receipts@orders.example");

		} catch (Exception exc) {
			// Any failure skips the steps after it, but monitor.done() still runs.
			exc.printStackTrace();
		}
		monitor.done();
	}
}
