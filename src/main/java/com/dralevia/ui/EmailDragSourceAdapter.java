/*
 * Supplies drag data from the owner's e-mail table: the address text of the first selected Email.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

class EmailDragSourceAdapter extends DragSourceAdapter {

	private MailingListDialog owner;

	EmailDragSourceAdapter(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {

		try {

			IStructuredSelection selection = (IStructuredSelection) owner.emailTable.getSelection();
			Email email = (Email) selection.getFirstElement();
			// With an empty selection the method returns and event.data stays unset.
			if (email == null) {
				return;
			}
			event.data = email.getEmailId();

		} catch (Exception e) {
			// Any failure is logged as an error status under the UI plug-in id instead of being
			// thrown into the drag operation.
			Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			MailingListDialog.log.log(status);
		}
	}

}
