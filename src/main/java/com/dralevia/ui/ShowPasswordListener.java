/*
 * Switches the dialog's password field between plain and masked text whenever the show-password
 * check box changes.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ShowPasswordListener extends SelectionAdapter {

	private CloudAccountDialog dialog;
	private final Button showButton;

	ShowPasswordListener(CloudAccountDialog dialog, Button showButton) {
		this.dialog = dialog;
		this.showButton = showButton;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		// The button's selection has already changed when this runs. The echo char '\0' shows
		// characters as typed, while '*' hides each one.
		if (showButton.getSelection()) {
			dialog.passwordField.setEchoChar('\0');
		}
		else {
			dialog.passwordField.setEchoChar('*');
		}
	}

}
