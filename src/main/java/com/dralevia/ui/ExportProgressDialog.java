/*
 * Progress dialog shown while exporting recipes, with a fixed title, the library icon and no
 * resizing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ExportProgressDialog extends ProgressMonitorDialog {
	
	public ExportProgressDialog(Shell parent) {
		super(parent);
	}
	
	public int open() {
		int retCode = super.open();
		// The shell is created within super.open(), so the title can only be set after it returns.
		getShell().setText("Exporting Recipes");
		return retCode;
	}
	
	protected Image getImage() {
		return PluginActivator.getDefault().getImage("library");
	}
	
	@Override
	protected boolean isResizable() {
		return false;
	}
}
