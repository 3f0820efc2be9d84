/*
 * Passes the owner dialog's recipient table to the owner's own owner through applyRecipients, then
 * disposes the dialog window.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ConfirmSelectionListener implements Listener {

	private MailingListDialog owner;

	ConfirmSelectionListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event e) {
		owner.owner.applyRecipients(owner.recipientTable);
		owner.window.dispose();
	}

}
