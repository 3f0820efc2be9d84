/*
 * Sends a viewer double-click to the owner's editSelectedEmail; the event itself is not inspected.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class EmailDoubleClickListener implements IDoubleClickListener {

	private MailingListDialog owner;

	EmailDoubleClickListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		owner.editSelectedEmail();
	}

}
