/*
 * Shows an information message when the remember checkbox in the print options dialog becomes
 * ticked.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RememberSelectionListener extends SelectionAdapter {

	private PrintOptionsDialog dialog;
	
	RememberSelectionListener(PrintOptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		boolean selected = dialog.rememberButton.getSelection();
		// Unticking shows nothing, so only the change to ticked triggers the message box.
		if(!selected) {
			return;
		}
		Dialogs.getInstance().showMessageBox(AppMessages.getMessage("print.remember.title"), AppMessages.getMessage("print.remember.msg"), SWT.ICON_INFORMATION);
	}
}
