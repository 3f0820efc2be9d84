/*
 * Shows a question dialog offering a Pinterest sign-in before pins are imported. Only if the user
 * picks the second button does it open a login dialog, point its browser at the Pinterest
 * authorization page, and attach a browser function that saves the token and closes the login
 * dialog through a callback.
 */
package com.taldelin.dralevia.ui.dialogs;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.callback.DialogCallback;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks to sign in to Pinterest when pins are to be imported without a token; "Log In to
 * Pinterest" opens the Pinterest sign-in, whose token is saved for the active cloud account.
 */
public class PinterestAuthorizationDialog extends MessageDialog {

	/**
	 * The authorization page the login browser opens. It asks for read and write scopes and sends
	 * the code back through the given redirect.
	 */
	static final String AUTHORIZE_URL = "https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.vendor.example/pinterest/api.php&client_id=YOUR_PINTEREST_CLIENT_ID&scope=read_public,write_public&state=dralevia";

	public PinterestAuthorizationDialog(Shell parentShell) {
		// Button 0 declines and button 1 accepts. The final 1 makes accepting the default button.
		super(parentShell, AppMessages.getMessage("continue.pinterest.import.title"), null,
				AppMessages.getMessage("continue.pinterest.import.msg"), MessageDialog.QUESTION,
				new String[] { ButtonMessages.getMessage("continue.pinterest.import.no"),
						ButtonMessages.getMessage("continue.pinterest.import.yes") }, 1);
	}

	@Override
	public int open() {
		int answer = super.open();
		// The answer is the index of the button chosen, so 1 is the sign-in choice. Any other
		// value, including a closed dialog, skips the login.
		if (answer == 1) {
			final PinterestLoginDialog login = new PinterestLoginDialog(getParentShell());
			login.open();
			Browser browser = login.getBrowser();
			browser.setUrl(AUTHORIZE_URL);
			new PatSaveFunction(browser, new DialogCallback() {
				public void close() {
					// The login shell may already be gone by the time the save function calls
					// back, so it is only closed while it still exists.
					if (login.getShell() != null && !login.getShell().isDisposed()) {
						login.close();
					}
				}

				public void onCompleted() {
				}
			});
		}
		// The button index is returned unchanged, so callers can tell whether a sign-in was
		// started.
		return answer;
	}
}
