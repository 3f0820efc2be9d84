package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog with the given window title and the application image; it cannot be resized.
 */
public class ProgressTitleDialog extends ProgressMonitorDialog {
	private String title;

	public ProgressTitleDialog(Shell parent, String title) {
		super(parent);
		this.title = title;
	}

	@Override
	public int open() {
		// ProgressMonitorDialog does not block in open(), so the title is set while the dialog is
		// showing. The return code is passed through unchanged.
		int code = super.open();
		// The shell exists only after super.open().
		getShell().setText(this.title);
		return code;
	}

	@Override
	protected Image getImage() {
		return PluginActivator.getDefault().getImage("app");
	}

	@Override
	protected boolean isResizable() {
		return false;
	}
}
