/*
 * Closes the account setup dialog as soon as the table selection changes, by calling its
 * okPressed, which disposes the shell.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class AccountSelectionListener implements ISelectionChangedListener {
	private AccountSetupDialog dialog;

	AccountSelectionListener(AccountSetupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent arg0) {
		dialog.okPressed();
	}
}
