/*
 * Progress dialog for recipe imports that has a fixed title, uses the library image and cannot be
 * resized.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ImportProgressDialog extends ProgressMonitorDialog {

	public ImportProgressDialog(Shell parent) {
		super(parent);
	}

	@Override
	public int open() {
		int ret = super.open();
		// ProgressMonitorDialog does not block on open, so the shell already exists here, and
		// getShell would be null before super.open.
		getShell().setText("Importing Recipes");

		return ret;
	}
	
	protected Image getImage(){
		return PluginActivator.getDefault().getImage("library");		
	}
	protected boolean isResizable(){
		return false;
	}
}
