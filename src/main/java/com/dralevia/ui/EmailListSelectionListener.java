/*
 * Follows the recipient viewer's selection: each change stores its first element, or null when it
 * is empty, in the owner's editingEmail, which the remove action checks before it removes
 * anything.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class EmailListSelectionListener implements ISelectionChangedListener {

	private MailingListDialog owner;

	EmailListSelectionListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) owner.recipientTable.getSelection();
		owner.editingEmail = (Email) selection.getFirstElement();
	}

}
