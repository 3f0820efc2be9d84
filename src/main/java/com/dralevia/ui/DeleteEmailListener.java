/*
 * Deletes the address selected in the owner's e-mail table after a yes/no question. If nothing is
 * selected, it shows an information message. Otherwise the first selected item becomes the owner's
 * selectedEmail and is deleted by id through the e-mail service, and the owner reloads its list.
 * Focus goes back to the table on every path.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DeleteEmailListener implements Listener {

	private MailingListDialog owner;

	DeleteEmailListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event e) {

		// ASSERT EMAIL HAS BEEN SELECTED FOR DELETE

		IStructuredSelection selection = (IStructuredSelection) owner.emailTable.getSelection();
		if (selection.isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("delete.email.title"), AppMessages.getMessage("delete.email.msg"), PluginActivator.getDefault()
			    .getImage("email"));
			owner.emailTable.getControl().forceFocus();
			return;
		}

		// DELETE E-MAIL ADDRESS

		owner.selectedEmail = (Email) selection.getFirstElement();

		Dialogs.getInstance();
		int answer = Dialogs.showMessageBox(AppMessages.getMessage("delete.email.title"), AppMessages.getMessage("delete.email.warn", owner.selectedEmail.getEmailId()),
		    SWT.ICON_QUESTION | SWT.YES | SWT.NO);

		// Only an explicit No cancels; any other returned answer goes on to the delete.
		if (answer == SWT.NO) {
			owner.emailTable.getControl().forceFocus();
			return;
		}

		owner.emailService.deleteEmail(owner.selectedEmail.getId());

		// The delete went through the service and not the viewer, so the list is reloaded to drop
		// the row.
		owner.loadEmails();
		owner.emailTable.getControl().forceFocus();

	}

}
