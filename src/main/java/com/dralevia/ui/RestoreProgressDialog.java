/*
 * Non-resizable jobs progress dialog, titled "Restoring Data" and showing the plug-in's library
 * image.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class RestoreProgressDialog extends ProgressMonitorJobsDialog
{

	public RestoreProgressDialog(Shell shell)
	{
		super(shell);
	}
	
	@Override
	public int open()
	{
		int retVal = super.open();
		// The title is set after super.open because the shell is created during open.
		getShell().setText("Restoring Data");
		return retVal;
	}
	
	@Override
	protected Image getImage()
	{
		return PluginActivator.getDefault().getImage("library");
	}
	
	@Override
	protected boolean isResizable()
	{
		return false;
	}
}
