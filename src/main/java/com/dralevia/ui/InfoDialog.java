/*
 * Information dialog opened by NotificationService.showInfo. It keeps the inherited shell style,
 * without the SWT.SHEET the question dialogs add, and lets long messages wrap and scroll.
 */
package com.dralevia.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class InfoDialog extends MessageDialog {
	private NotificationService owner;
	
	InfoDialog(NotificationService owner, Shell parentShell,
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
	 * Overrides the message label style so the text wraps and the label can scroll vertically.
	 */
	protected int getMessageLabelStyle() {
		return SWT.WRAP | SWT.V_SCROLL;
	}
}
