package com.dralevia.ui;

import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to check the e-mail address of the DraleviaCloud account, after the user said it
 * is no longer theirs: "Change email address" opens the ChangeEmailDialog for the account, Close
 * keeps the address.
 */
public class EmailVerifyDialog extends MessageDialog {

	private final CloudAccount account;

	public EmailVerifyDialog(Shell shell, CloudAccount account) {
		// A null account or address leaves the address blank in the text. Button 0, Change, is the
		// default.
		super(shell, AppMessages.getMessage("update.email.prompt.title"), null,
				"Your DraleviaCloud account uses the email address "
						+ (account == null || account.getEmailAddress() == null ? "" : account.getEmailAddress())
						+ ".\n\nTo use another address, choose " + ButtonMessages.getMessage("change.email") + ".",
				MessageDialog.QUESTION,
				new String[] { ButtonMessages.getMessage("change.email"), ButtonMessages.getMessage("close") }, 0);
		this.account = account;
	}

	/**
	 * Shows the prompt; choosing to change the address opens the change dialog.
	 *
	 * @return the button pressed: 0 change, 1 close (or -1 when the dialog was closed).
	 */
	@Override
	public int open() {
		int answer = super.open();
		// Only the Change button opens the change dialog, and only when there is an account. The
		// change dialog's result is not returned.
		if (answer == 0 && account != null) {
			new ChangeEmailDialog(getParentShell(), account).open();
		}
		return answer;
	}
}
