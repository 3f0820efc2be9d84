/*
 * A non-resizable progress dialog for the jobs framework, titled for the nutrient compilation and
 * showing the plug-in's shop_big image.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class PrintProgressMonitorDialog extends ProgressMonitorJobsDialog {

	public PrintProgressMonitorDialog(Shell parent) {
		super(parent);
	}

	public int open() {
		int result = super.open();
		// The shell exists only once super.open has created it, so the title is set afterwards,
		// replacing any title set during creation.
		getShell().setText("Compiling Nutrient Information ..");
		return result;
	}

	protected Image getImage() {
		return PluginActivator.getDefault().getImage("shop_big");
	}

	protected boolean isResizable() {
		return false;
	}
}
