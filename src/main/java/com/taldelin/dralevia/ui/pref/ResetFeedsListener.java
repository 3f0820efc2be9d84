package com.taldelin.dralevia.ui.pref;

import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Authenticate My Pinterest Account": with a saved token the custom feed list is reloaded with
 * the boards of the signed-in user; without one the Pinterest sign-in opens first.
 */
class ResetFeedsListener extends SelectionAdapter {
	private final DraleviaRecipeFeedPreferencePage page;

	ResetFeedsListener(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String token = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(
				ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
		// A null or empty token both mean not signed in.
		if (token != null && !token.isEmpty()) {
			page.accessToken = token;
			// Same load as after a fresh sign-in in DialogActionListener, so both paths fill the
			// custom list alike.
			page.username = "";
			DraleviaRecipeFeedPreferencePage.showBusyWhileLoading(page);
			return;
		}
		PinterestLoginDialog dialog = new PinterestLoginDialog(page.getShell());
		dialog.open();
		Browser b = dialog.getBrowser();
		b.setUrl("https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.recipe-vendor.example/pinterest/api.php&client_id=YOUR_PINTEREST_CLIENT_ID&scope=read_public,write_public&state=dralevia");
		// With no board field, the completion loads the user's boards instead of adding a single
		// board.
		new PatSaveFunction(b, new DialogActionListener(page, dialog, null));
	}
}
