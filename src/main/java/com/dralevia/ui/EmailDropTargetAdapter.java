/*
 * On drop, turns the dropped data into text, wraps it in a new Email that holds only that address,
 * and adds it to the owner's recipient viewer; nothing is saved.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

class EmailDropTargetAdapter extends DropTargetAdapter {

	private MailingListDialog owner;

	EmailDropTargetAdapter(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void drop(DropTargetEvent event) {
		// EVENT HAPPENS AFTER DRAGSETDATA COMPLETES
		String emailId;
		Email email;

		emailId = event.data.toString();
		email = new Email();
		email.setEmailId(emailId);

		owner.recipientTable.add(email);
	}

}
