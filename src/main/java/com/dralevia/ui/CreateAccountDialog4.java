/*
 * A yes/no message dialog that asks the user to create a cloud account before publishing;
 * PublishButtonListener opens it and treats button index 0 as the create-account choice.
 */
package com.dralevia.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class CreateAccountDialog4 extends MessageDialog {
	private PublishButtonListener listener;

	CreateAccountDialog4(
			PublishButtonListener listener,
			Shell parentShell,
			String dialogTitle,
			Image dialogTitleImage,
			String dialogMessage,
			int dialogImageType,
			String[] dialogButtonLabels,
			int defaultIndex) {
		super(parentShell, dialogTitle, null, dialogMessage, MessageDialog.QUESTION, dialogButtonLabels, 0);
		this.listener = listener;
	}

	@Override
	protected int getShellStyle() {
		// SWT.SHEET asks the platform to attach the dialog to its parent shell where it supports
		// sheets.
		return super.getShellStyle() | SWT.SHEET;
	}
}
