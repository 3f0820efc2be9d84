package com.taldelin.dralevia.ui.pref;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.ui.callback.DialogCallback;

/**
 * Finishes a Pinterest sign-in started from the Pinterest page, once the token was saved: closes
 * the login dialog, makes the page use the new token and then refreshes the boards of the signed
 * in user, loads the boards of the given user, or adds the board typed in the board URL field.
 */
class PinterestAuthCompletion implements DialogCallback {
	private final PinterestPreferencePage page;
	private final PinterestLoginDialog dialog;
	private final boolean refreshBoards;
	private final boolean loadUserBoards;
	private final boolean addBoardFromUrl;
	private final String username;

	PinterestAuthCompletion(PinterestPreferencePage page, PinterestLoginDialog dialog, boolean refreshBoards,
			boolean loadUserBoards, boolean addBoardFromUrl, String username) {
		this.page = page;
		this.dialog = dialog;
		this.refreshBoards = refreshBoards;
		this.loadUserBoards = loadUserBoards;
		this.addBoardFromUrl = addBoardFromUrl;
		this.username = username;
	}

	@Override
	public void close() {
		if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()) {
			dialog.close();
		}
		// The page may have closed during the sign-in, and then no token or boards are applied to
		// it.
		if (page.getControl() == null || page.getControl().isDisposed()) {
			return;
		}
		String token = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(
				ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
		// The API is rebuilt from the stored token, so every following call uses the new sign-in.
		page.api = new PinterestAPI(token);
		page.currentUser = null;
		// A failed user lookup leaves currentUser null, but the board steps below still run.
		try {
			page.currentUser = page.api.getCurrentUser();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// The three flags are independent. Any set ones run in this order: refresh, user boards,
		// board URL.
		if (refreshBoards) {
			page.refreshBoards();
		}
		if (loadUserBoards) {
			// A given username wins. Otherwise the signed-in user's name is used, or null when the
			// lookup failed.
			page.loadBoardsWithBusyIndicator(username != null ? username
					: page.currentUser == null ? null : page.currentUser.getUsername());
		}
		if (addBoardFromUrl) {
			page.processBoardUrl(page.boardUrlText);
		}
	}

	@Override
	public void onCompleted() {
		// the dialog was closed without signing in: nothing changes
	}
}
