/*
 * Single-button dialog opened by NotificationService.showChoice. It always uses the information
 * icon with the first button as default, and it keeps the inherited shell style, without the
 * SWT.SHEET the question dialogs add.
 */
package com.dralevia.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class SingleChoiceDialog extends MessageDialog {
	private NotificationService owner;
	
	SingleChoiceDialog(NotificationService owner, Shell parentShell,
			String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				MessageDialog.INFORMATION, dialogButtonLabels, 0);
		this.owner=owner;
	}
	
	@Override
	protected int getShellStyle() {
		int parentStyle = super.getShellStyle();
		return parentStyle;
	}
	
	/**
	 * Overrides the message label style so long messages wrap and the label can scroll vertically.
	 */
	protected int getMessageLabelStyle() {
		return SWT.WRAP | SWT.V_SCROLL;
	}
}
