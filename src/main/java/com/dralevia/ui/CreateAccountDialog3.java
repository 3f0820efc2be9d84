/*
 * A JFace question dialog that offers to create an account. It keeps a reference to the listener
 * that opened it and adds the sheet style to its shell.
 */
package com.dralevia.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class CreateAccountDialog3 extends MessageDialog {
	
	private ShareToggleListener owner;
	
	CreateAccountDialog3(ShareToggleListener owner, Shell parentShell, 
			String dialogTitle, Image dialogTitleImage, String dialogMessage, 
			int dialogImageType, String[] dialogButtonLabels, 
			int defaultIndex) {
		super(parentShell, dialogTitle, (Image)null, dialogMessage, MessageDialog.QUESTION, 
				dialogButtonLabels, MessageDialog.OK);
		this.owner = owner;
	}

    @Override
    protected int getShellStyle() {
        // SWT.SHEET asks platforms that support sheets to attach the dialog to its parent window.
        return super.getShellStyle() | SWT.SHEET;
    }
}
