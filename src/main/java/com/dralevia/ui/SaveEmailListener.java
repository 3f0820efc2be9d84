/*
 * Saves the address typed in the editor's text field when EmailSupport accepts it. An existing
 * Email given at construction is changed in place and updated through the owner's e-mail service;
 * otherwise a new Email is added. After that, the editor shell is disposed and the owner reloads
 * its list. A rejected address shows warnings, refocuses the field and leaves the editor open.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.core.util.EmailSupport;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class SaveEmailListener implements Listener {

	private MailingListDialog	owner;
	private final Text				emailText;
	private final Email				existingEmail;
	private final Shell				dialogShell;

	SaveEmailListener(MailingListDialog owner, Text emailText, Email existingEmail, Shell shell) {
		this.owner = owner;
		this.emailText = emailText;
		this.existingEmail = existingEmail;
		this.dialogShell = shell;
	}

	@Override
	public void handleEvent(Event e) {

		if (EmailSupport.isValidEmailAddress(emailText.getText())) {
			Email email;

			// A non-null existingEmail means edit mode: the same object gets the new address
			// before updateEmail.
			if (existingEmail != null) {
				email = existingEmail;
				email.setEmailId(emailText.getText());
				owner.emailService.updateEmail(email);

			} else {
				email = new Email();
				email.setEmailId(emailText.getText());
				owner.emailService.addEmail(email);
			}

		} else {
			owner.showWarning(AppMessages.getMessage("email.invalid"));
			owner.showWarning(AppMessages.getMessage("invalid.email"));
			emailText.forceFocus();
			return;
		}

		// This point is reached only after a successful add or update.
		dialogShell.dispose();

		owner.loadEmails();
	}

}
