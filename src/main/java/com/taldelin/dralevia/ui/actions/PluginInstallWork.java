/*
 * Performs a plugin purchase inside a progress dialog. It creates one empty workspace file for
 * each name in the plugin's comma-separated file list. It then emails a confirmation to the buyer
 * and an HTML receipt to the receipts mailbox. The plugin name, file list and receipt builder come
 * from the PluginPurchase, reached through the owning runnable.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.EmailUtil;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class PluginInstallWork implements IRunnableWithProgress {
	private PluginPurchaseRunnable owner;
	
	/** The order. */
	private final ActiveContentHelper order;
	
	PluginInstallWork(PluginPurchaseRunnable _owner, ActiveContentHelper _order)
	{
		owner = _owner;
		order = _order;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final void run(IProgressMonitor monitor) {
		monitor.beginTask(AppMessages.getMessage("purchase.download.plugin.message", owner.owner.pluginName), 
				IProgressMonitor.UNKNOWN);
		
		try {

			monitor.setTaskName(AppMessages.getMessage("purchase.download.plugin.email.task"));
			
			// The list is split on commas, e.g. "a,b" yields workspace files a and b;
			// createNewFile does nothing to a file that already exists.
			String[] files = owner.owner.pluginFileList.split("[,]");
			for (String file : files) {
				File versionFile = FileSupport.getWorkspaceFile(file);
				versionFile.createNewFile();
			}
			
			// The buyer's address is read from the order's image path, which the order dialog
			// fills with the billing email.
			EmailUtil.sendConfirmationEmail(AppMessages.getMessage("purchase.download.plugin.email.subject"), 
					AppMessages.getMessage("purchase.download.plugin.email.message", order.getName(), owner.owner.pluginName), order.getImagePath());
			
			EmailUtil.sendConfirmationEmail(AppMessages.getMessage("purchase.download.plugin.email.subject.dvo"), 
					owner.owner.buildReceiptHtml(order), "receipts@orders.example");

		} catch (Exception exc) {
			// Any failure, including one while creating a file, skips the remaining steps, but
			// monitor.done() still runs.
			exc.printStackTrace();
		}
		monitor.done();
	}
}
