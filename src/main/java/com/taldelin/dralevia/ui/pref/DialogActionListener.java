package com.taldelin.dralevia.ui.pref;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.callback.DialogCallback;

import org.eclipse.swt.widgets.Text;

/**
 * Finishes a Pinterest sign-in started from the feed page once the token was saved: closes the
 * login dialog, keeps the token and then adds the board typed in the board field, or (without a
 * field) loads the signed-in user's boards into the custom feed list.
 */
class DialogActionListener implements DialogCallback {
	private final DraleviaRecipeFeedPreferencePage page;
	private final PinterestLoginDialog dialog;
	private final Text boardText;

	DialogActionListener(DraleviaRecipeFeedPreferencePage page, PinterestLoginDialog dialog, Text boardText) {
		this.page = page;
		this.dialog = dialog;
		this.boardText = boardText;
	}

	@Override
	public void close() {
		// The dialog may already be closed, so a disposed shell is not closed again.
		if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()) {
			dialog.close();
		}
		// The preference page may have closed during the sign-in, and then the token is not
		// applied to it.
		if (page.getControl() == null || page.getControl().isDisposed()) {
			return;
		}
		String token = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(
				ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
		// A missing token is stored as the empty string, so accessToken is not null after this.
		page.accessToken = token == null ? "" : token;
		if (boardText != null) {
			page.addBoardFromUrl(boardText);
		} else {
			// The username is cleared before the load, as ResetFeedsListener does when it loads
			// the signed-in user's boards.
			page.username = "";
			DraleviaRecipeFeedPreferencePage.showBusyWhileLoading(page);
		}
	}

	@Override
	public void onCompleted() {
		// closed without signing in: nothing changes
	}
}
