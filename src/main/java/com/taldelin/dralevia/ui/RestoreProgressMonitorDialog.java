/*
 * The non-resizable progress dialog shown while restoring data, with the plug-in's library image.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class RestoreProgressMonitorDialog extends ProgressMonitorJobsDialog {

	public RestoreProgressMonitorDialog(Shell parent) {
		super(parent);
	}

	public int open() {
		int result = super.open();
		// Set after super.open, once the shell has been created.
		getShell().setText("Restoring Data");
		return result;
	}

	protected Image getImage() {
		return PluginActivator.getDefault().getImage("library");
	}

	protected boolean isResizable() {
		return false;
	}
}
