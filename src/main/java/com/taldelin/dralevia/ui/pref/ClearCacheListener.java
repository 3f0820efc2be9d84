/*
 * Handles the Clear Cache button: it blanks the active cloud account's stored Pinterest token,
 * empties the pinterest_boards preference and drops the browser session cookies. It then writes
 * straight into PinterestPreferencePage fields, so later page code sees a new token-less
 * PinterestAPI, no current user and an empty board list.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.sync.model.CloudAccount;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;

/**
 * "Clear Cache": forgets the Pinterest sign-in (the saved token and the browser's session
 * cookies) and the recorded boards, and empties the board list.
 */
class ClearCacheListener extends SelectionAdapter {
	private final PinterestPreferencePage page;

	ClearCacheListener(PinterestPreferencePage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		CloudAccount account = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		// With no active cloud account there is no token to blank, so only this step is skipped
		// and the rest still runs.
		if (account != null) {
			ServiceFactory.getInstance().getSocialService().setPinterestAuthenticationToken(account, "");
		}
		PlatformUI.getPreferenceStore().setValue("pinterest_boards", "");
		Browser.clearSessions();
		page.api = new PinterestAPI();
		page.currentUser = null;
		// The viewer may not have been created yet, or its table may already be disposed; an empty
		// list leaves the board list without rows.
		if (page.boardViewer != null && !page.boardViewer.getTable().isDisposed()) {
			page.boardViewer.setInput(new ArrayList<BoardCheckItem>());
		}
	}
}
