/*
 * Question dialog that always shows the question icon, whatever dialogImageType says, and passes
 * the caller's default button index through. NotificationService.showDialog creates and opens it.
 */
package com.dralevia.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class ChoiceDialog extends MessageDialog {
	private NotificationService owner;
	
	ChoiceDialog(NotificationService owner,Shell parentShell,
			String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				MessageDialog.QUESTION, dialogButtonLabels, defaultIndex);
		this.owner=owner;
	}
	
	@Override
	protected int getShellStyle() {
		// Adding SWT.SHEET lets platforms that support sheets attach the dialog to its parent
		// window.
		return super.getShellStyle() | SWT.SHEET;
	}
}
