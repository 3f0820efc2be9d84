/*
 * Reopens Pinterest sign-in on the UI thread for a UserBoardsLoader whose board load failed
 * authentication. The loader's page choice decides two things: which shell hosts the login dialog,
 * and which completion handler the PatSaveFunction receives once the dialog's browser is pointed
 * at the OAuth authorization page.
 */
package com.taldelin.dralevia.ui.pref;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PlatformUI;

class AuthBrowserOpener implements Runnable {
	private UserBoardsLoader parent;
	private final String username;
	AuthBrowserOpener(UserBoardsLoader userBoardsLoader,
			final String u1) { 
		parent=userBoardsLoader;
		this.username = u1;
	}

	public void run() {
		// The preference page's shell is used when that page is set; otherwise the feed page's
		// shell is used.
		final PinterestLoginDialog dialog = new PinterestLoginDialog(parent.page != null ? parent.page.getShell() : parent.feedPage.getShell());

		dialog.open();
		Browser browser = dialog.getBrowser();

		final String uri = "https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://app.example/pinterest/api.php&client_id=YOUR_CLIENT_ID&scope=read_public,write_public&state=dralevia";

		browser.setUrl(uri);

		IPreferenceStore preferenceStore = PlatformUI
				.getPreferenceStore();

		// Set the function to capture the pat token
		new PatSaveFunction(browser, parent.page != null ? new PinterestAuthCompletion(parent.page, dialog, false, true, false, username)
				: new DialogActionListener(parent.feedPage, dialog, null));
		
	}
}
