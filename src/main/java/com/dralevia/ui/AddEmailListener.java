/*
 * On any event, opens the owner dialog's e-mail editor over its window with a new-address title
 * and no existing e-mail.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class AddEmailListener implements Listener {

	private MailingListDialog owner;

	AddEmailListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event e) {
		owner.showEmailEditor(owner.window, "New E-Mail Address", null);
	}

}
