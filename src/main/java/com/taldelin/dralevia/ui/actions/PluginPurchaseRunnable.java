/*
 * Runs on the UI thread to open a progress dialog titled with the plugin name and to execute
 * PluginInstallWork inside it. The owner field is package-visible because the install work reads
 * the purchase through it.
 */
package com.taldelin.dralevia.ui.actions;

import com.dralevia.ui.DownloadProgressDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

final class PluginPurchaseRunnable implements Runnable {
	PluginPurchase owner;
	/** The parent shell. */
	private final Shell parentShell;
	
	/** The order. */
	private final ActiveContentHelper order;
	
	PluginPurchaseRunnable(PluginPurchase _owner, Shell _parentShell, ActiveContentHelper _order)
	{
		this.owner = _owner;
		this.parentShell = _parentShell;
		this.order = _order;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		ProgressMonitorDialog dialog = new DownloadProgressDialog(parentShell, 
				AppMessages.getMessage("purchase.download.plugin.message", owner.pluginName));
		
		IRunnableWithProgress work = new PluginInstallWork(this, order);
		try
		{
			// fork true runs the work off the UI thread while the dialog keeps the UI alive;
			// cancelable false offers no cancel. The call returns once the work ends.
			dialog.run(true, false, work);
		}
		catch (InvocationTargetException e2) {
			// Both exceptions are only printed, so PluginPurchase goes on to its restart step.
			e2.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}
}
