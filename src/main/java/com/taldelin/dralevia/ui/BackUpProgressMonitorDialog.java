/*
 * Progress dialog for automatic backups that shows a fixed title and the plugin's "library" image
 * in a window the user cannot resize.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class BackUpProgressMonitorDialog extends
		ProgressMonitorJobsDialog {

	public BackUpProgressMonitorDialog(Shell parent) {
		super(parent);
	}
	
	public int open() {
		int returnValue = super.open();
		// The title is set after super.open() because the shell exists only once the window has
		// been created.
		getShell().setText("Automatically Backing Up Data");
		return returnValue;
		
	}
	
	protected Image getImage() {
		return PluginActivator.
                getDefault().getImage("library"); 
	}
	
	
	protected boolean isResizable() {
		return false;
	}
}
