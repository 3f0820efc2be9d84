package com.taldelin.dralevia.ui.actions;

import com.dralevia.ui.DownloadProgressDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs on the UI thread, posted through syncExec by CookBookPurchase. It shows a modal progress
 * dialog while CookBookDownloadWork copies the archive.
 */
final class CookBookDownloadRunnable implements Runnable {
	CookBookPurchase owner;
	/** The parent shell. */
	private final Shell parentShell;
	
	/** The target file. */
	private final File targetFile;
	
	/**
	 * Instantiates a new cook book download runnable.
	 *
	 * @param _parentShell the parent shell
	 * @param _targetFile the target file
	 */
	CookBookDownloadRunnable(CookBookPurchase _owner, Shell _parentShell, File _targetFile)
	{
		this.owner = _owner;
		this.parentShell = _parentShell;
		this.targetFile = _targetFile;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		ProgressMonitorDialog dialog = new DownloadProgressDialog(parentShell, 
				AppMessages.getMessage("purchase.download.book.message", owner.cookBookName));
		
		IRunnableWithProgress work = new CookBookDownloadWork(this, targetFile);
		try
		{
			// fork=true runs the download off the UI thread, and cancelable=false means it cannot
			// be stopped. Errors are printed, so the caller goes on to import either way.
			dialog.run(true, false, work);
		}
		catch (InvocationTargetException e2) {
			e2.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}
}
