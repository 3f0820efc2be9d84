package com.taldelin.dralevia.ui.pref;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Authenticate My Pinterest Account": opens the Pinterest sign-in in the login dialog; once the
 * token is saved the boards are refreshed and the board chooser message is shown.
 */
class PinterestLoginListener extends SelectionAdapter {
	private final PinterestPreferencePage page;
	private final PinterestLoginDialog dialog;

	PinterestLoginListener(PinterestPreferencePage page, PinterestLoginDialog dialog) {
		this.page = page;
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Marked before the sign-in starts, so the board chooser message can follow the board
		// refresh.
		page.boardChooserPending = true;
		dialog.open();
		Browser browser = dialog.getBrowser();
		browser.setUrl("https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://app.example/pinterest/api.php&client_id=YOUR_CLIENT_ID&scope=read_public,write_public&state=dralevia");
		// The completion only refreshes boards: no user board load, no board URL and no username.
		new PatSaveFunction(browser, new PinterestAuthCompletion(page, dialog, true, false, false, null));
	}
}
