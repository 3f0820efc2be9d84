/*
 * Downloads a purchased theme archive to a local file inside a progress dialog. When an order is
 * present, it also emails the buyer a confirmation and the receipts mailbox an HTML receipt, both
 * through the social service. The theme name, archive location and receipt builder come from the
 * ThemePurchase, reached through the owning runnable.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class ThemeDownloadWork implements IRunnableWithProgress {
	private ThemePurchaseRunnable owner;
	
	/** The target file. */
	private final File targetFile;

	/** The order. */
	private final ActiveContentHelper order;
	
	/**
	 * Instantiates a new theme download work.
	 *
	 * @param _targetFile the target file
	 * @param _order the order
	 */
	ThemeDownloadWork(ThemePurchaseRunnable _owner, File _targetFile, ActiveContentHelper _order) {
		owner = _owner;
		targetFile = _targetFile;
		order = _order;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final void run(IProgressMonitor monitor) {
		monitor.beginTask(AppMessages.getMessage("purchase.download.theme.message", owner.owner.themeName), 
				IProgressMonitor.UNKNOWN);
		
		try {
			URL source = new URL(owner.owner.archivePath);
			// copyURLToFile creates missing parent folders and overwrites any existing file at the
			// target.
			FileUtils.copyURLToFile(source, targetFile);

			// The task name changes only after the download completes, marking the email phase.
			monitor.setTaskName(AppMessages.getMessage("purchase.download.theme.email.task"));
			
			// A null order, as the order dialog sends for a price of 0, downloads the theme
			// without sending any email.
			if (order != null) {
				// The buyer's address is taken from the order's image path, which the order dialog
				// fills with the billing email.
				ServiceFactory.getInstance().getSocialService().sendEmail(order.getImagePath(), 
						AppMessages.getMessage("purchase.download.theme.email.subject"), 
						AppMessages.getMessage("purchase.download.theme.email.message", order.getName(), owner.owner.themeName));
				
				ServiceFactory.getInstance().getSocialService().sendEmail("receipts@orders.example", 
						AppMessages.getMessage("purchase.download.theme.email.subject.dvo"), 
						owner.owner.buildReceiptHtml(order));
			}

		} catch (Exception exc) {
			// A failed download skips both emails; every error is only printed, and monitor.done()
			// still runs.
			exc.printStackTrace();
		}
		monitor.done();
	}
}
