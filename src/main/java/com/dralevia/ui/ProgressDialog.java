/*
 * Progress monitor dialog that shows a fixed title and a plugin image and can't be resized.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ProgressDialog extends ProgressMonitorDialog {
	private String title;

	public ProgressDialog(Shell parent, String title) {
		super(parent);
		this.title = title;
	}

	@Override
	public int open() {
		int code = super.open();
		// The title is set after super.open() because the dialog's shell exists only once open has
		// created it.
		getShell().setText(this.title);
		return code;
	}

	protected Image getImage() {
		return PluginActivator.getDefault().getImage("shop_big");
	}
	
	protected boolean isResizable() {
		return false;
	}
}
