/*
 * Fixed-size progress dialog for mailing recipes: it shows the "email" plugin image, and sets the
 * shell title only after the superclass open call returns.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class MailProgressMonitorDialog extends ProgressMonitorJobsDialog {

	public MailProgressMonitorDialog(Shell parent) {
		super(parent);
	}
	
	public int open() {
		int result = super.open();
		this.getShell().setText("Mailing Recipes ..");
		return result;
	}
	
	protected Image getImage() {
		return PluginActivator.getDefault().getImage("email");
	}
	
	protected boolean isResizable() {
		return false;
	}
}
