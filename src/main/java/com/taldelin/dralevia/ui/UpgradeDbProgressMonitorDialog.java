/*
 * A job progress dialog that shows a caller-supplied window title and the application icon, and
 * cannot be resized.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

/**
 * Custom Job progress monitor 
 */
public class UpgradeDbProgressMonitorDialog extends ProgressMonitorJobsDialog {
	
	String text = "";
	
	public UpgradeDbProgressMonitorDialog(Shell parent, String text) {
		super(parent);
		this.text = text;		
	}

	@Override
	public int open() {
		// The title is applied after super.open(), because the shell only exists once open has
		// created it.
		int result = super.open();
		getShell().setText(this.text);
		return result;
	}
	protected Image getImage() {		
		return PluginActivator.getDefault().getImage("app");
	}
	
	protected boolean isResizable() {
		return false;
	}
}
