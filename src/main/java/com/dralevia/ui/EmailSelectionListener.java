/*
 * Follows the e-mail table's selection: each change stores its first element, or null when it is
 * empty, in the owner's selectedEmail, reading the table directly rather than the event.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class EmailSelectionListener implements ISelectionChangedListener {

	private MailingListDialog owner;

	EmailSelectionListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) owner.emailTable.getSelection();
		owner.selectedEmail = (Email) selection.getFirstElement();
	}

}
