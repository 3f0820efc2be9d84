/*
 * Progress dialog with a fixed size, the application image and the title "Exporting Data...".
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ShellProgressDialog extends ProgressMonitorDialog
{
	public ShellProgressDialog(Shell shell)
	{
		super(shell);
	}
	
	@Override
	public int open()
	{
		int val = super.open();
		// The title is set after super.open, because the shell exists only from then on.
		this.getShell().setText("Exporting Data...");
		return val;
	}
	
    protected Image getImage()
    {
    	PluginActivator bundle = PluginActivator.getDefault();
    	return bundle.getImage("app");
    }
    
    protected boolean isResizable()
    {
        return false;
    }
}
