/*
 * Progress dialog for recipe imports that shows a fixed title and the library image and cannot be
 * resized.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class ImportProgressMonitorDialog extends ProgressMonitorJobsDialog
{
	public ImportProgressMonitorDialog(Shell parent)
	{
		super(parent);
	}	
	
	public int open () {
		int result = super.open ();
		// The title is set after super.open() returns, since the shell exists only from then on.
		getShell ().setText ("Importing Recipes");
		return result;
	}
	
	protected Image getImage()
	{
		return PluginActivator.getDefault().getImage("library");
	}
	
	protected boolean isResizable()
	{
		return false;
	}
}
