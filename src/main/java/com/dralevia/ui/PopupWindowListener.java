/*
 * Sends browser popups opened from the share page into a LoginBrowserDialog owned by the share
 * dialog's shell.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.webux.browser.CloseWindowBrowserFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;

class PopupWindowListener implements OpenWindowListener {
	private SocialShareDialog dialog;
	private final Browser browser;
	
	PopupWindowListener(SocialShareDialog folderNavigationGuard,
			Browser browser) {
		this.dialog = folderNavigationGuard;
		this.browser = browser;
	}


	@Override
	public void open(WindowEvent event) {
		LoginBrowserDialog loginBrowserDialog = new LoginBrowserDialog(dialog.shell, dialog);
		loginBrowserDialog.open();
		// The login dialog is opened first so its browser exists; assigning it to event.browser
		// makes the popup load there, and a CloseWindowBrowserFunction is then created on the
		// share browser with the login dialog's shell.
		event.browser = loginBrowserDialog.getBrowser();
		new CloseWindowBrowserFunction(browser, loginBrowserDialog.getShell());
	}


}
