/*
 * Progress dialog for recipe export: it takes job-progress behaviour from its parent class, titles
 * its window "Exporting Recipes", shows the "library" image and cannot be resized.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class ExportProgressMonitorDialog extends ProgressMonitorJobsDialog {

	public ExportProgressMonitorDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The title is set after super.open() because the shell is created during opening.
	 */
	public int open() {
		int val = super.open();
		getShell().setText("Exporting Recipes");
		return val;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.ProgressMonitorDialog#getImage()
	 */
	protected Image getImage() {
		// Image looked up by key from the plug-in's image registry.
		return PluginActivator.getDefault().getImage("library");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#isResizable()
	 */
	protected boolean isResizable() {
		// Returning false keeps the progress window at a fixed size.
		return false;
	}

}
