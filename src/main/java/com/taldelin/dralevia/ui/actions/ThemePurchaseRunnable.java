/*
 * Runs on the UI thread to open a progress dialog titled with the theme name and to execute
 * ThemeDownloadWork in it with the target file and the order. The owner field is package-visible
 * because the download work reads the theme name and archive location through it.
 */
package com.taldelin.dralevia.ui.actions;

import com.dralevia.ui.DownloadProgressDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

final class ThemePurchaseRunnable implements Runnable {
	ThemePurchase owner;
	/** The parent shell. */
	private final Shell parentShell;
	
	/** The file. */
	private final File file;
	
	/** The order. */
	private final ActiveContentHelper order;
	
	ThemePurchaseRunnable(ThemePurchase _owner, Shell _parentShell, File _file, ActiveContentHelper _order)
	{
		this.owner = _owner;
		this.parentShell = _parentShell;
		this.file = _file;
		this.order = _order;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		ProgressMonitorDialog dialog = new DownloadProgressDialog(parentShell, 
				AppMessages.getMessage("purchase.download.theme.message", owner.themeName));
		
		IRunnableWithProgress work = new ThemeDownloadWork(this, file, order);
		try
		{
			// The work runs forked from the UI thread and cannot be cancelled; the call returns
			// only after it ends.
			dialog.run(true, false, work);
		}
		catch (InvocationTargetException e2) {
			// Errors are only printed, and ThemePurchase then goes on to import whatever file is
			// present.
			e2.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}
}
