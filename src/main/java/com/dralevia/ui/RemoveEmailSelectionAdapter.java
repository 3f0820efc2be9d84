/*
 * Removes the recipient that the owner tracks in editingEmail from its recipient viewer. With no
 * tracked recipient it removes nothing and shows one of two information messages, chosen by
 * whether the recipient table has rows. Removal only changes the viewer's items; no service is
 * called.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;

class RemoveEmailSelectionAdapter extends SelectionAdapter {

	private MailingListDialog owner;

	RemoveEmailSelectionAdapter(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		/*
		 * Warn if no recipient is selected
		 */

		if (owner.editingEmail == null) {

			Image warningImage = PluginActivator.getDefault().getImage("email");

			// Zero rows picks the delete.no.email text; any rows pick delete.email.msg, the same
			// text the delete listener shows.
			if (owner.recipientTable.getTable().getItemCount() == 0) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("delete.no.email"), warningImage);
			} else {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("delete.email.msg"), warningImage);
			}

			return;
		}

		/*
		 * Remove selected email recipient
		 */

		owner.recipientTable.remove(owner.editingEmail);

	}

}
