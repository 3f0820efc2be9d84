/*
 * Opens the owner's e-mail editor for the address selected in its e-mail table. If nothing is
 * selected, it shows an information message and refocuses the table. Otherwise it stores the first
 * selected element as the owner's selectedEmail and passes it to the editor under an edit title.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EditEmailListener implements Listener {

	private MailingListDialog owner;

	EditEmailListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {

		// ASSERT EMAIL HAS BEEN SELECTED FOR EDITING

		IStructuredSelection selection = (IStructuredSelection) owner.emailTable.getSelection();
		if (selection.isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("edit.email.title"), AppMessages.getMessage("edit.email.msg"), PluginActivator.getDefault()
			    .getImage("email"));
			owner.emailTable.getControl().forceFocus();
			return;
		}

		// EDIT EMAIL

		owner.selectedEmail = (Email) selection.getFirstElement();
		owner.showEmailEditor(owner.window, "Edit E-Mail Address", owner.selectedEmail);

	}

}
