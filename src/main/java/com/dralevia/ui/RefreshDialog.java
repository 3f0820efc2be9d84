/*
 * Question dialog opened by NotificationService.askRefresh. The icon is always a question and the
 * first button is always the default, whatever dialogImageType and defaultIndex say.
 */
package com.dralevia.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class RefreshDialog extends MessageDialog {
	private NotificationService owner;
	
	RefreshDialog(NotificationService owner, Shell parentShell,
			String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				MessageDialog.QUESTION, dialogButtonLabels, 0);
		this.owner=owner;
	}
	
	@Override
	protected int getShellStyle() {
		// SWT.SHEET attaches the dialog to its parent window where the platform supports sheets.
		return super.getShellStyle() | SWT.SHEET;
	}
}
