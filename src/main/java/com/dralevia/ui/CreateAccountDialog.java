/*
 * A question dialog that offers to create a cloud account, opened by PublishSelectionListener when
 * no active account exists.
 */
package com.dralevia.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class CreateAccountDialog extends MessageDialog {

	private PublishSelectionListener listener;


	CreateAccountDialog(PublishSelectionListener listener,
			Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex) {
		// The title image passed to the base class is null, the icon is the question type, and
		// button 0 is the default.
		super(parentShell, dialogTitle, null, dialogMessage,
			MessageDialog.QUESTION, dialogButtonLabels, 0);
		this.listener = listener;
	}
	
	@Override
	protected int getShellStyle() {	 
		  // Adds SWT.SHEET, so on platforms that support sheets the dialog attaches to its parent
		  // window.
		  return super.getShellStyle() | SWT.SHEET;
	}
}
