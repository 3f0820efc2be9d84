/*
 * Handles the add button of the recipe feed page. It reads a Pinterest user name from the text
 * field, stores it on the page and makes sure the page holds an access token. It then starts the
 * page's busy load and clears the field.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Loads the boards of the Pinterest user typed in the field into the custom feed list.
 */
class AddFeedListener extends SelectionAdapter {
	private final DraleviaRecipeFeedPreferencePage page;
	private final Text userText;

	AddFeedListener(DraleviaRecipeFeedPreferencePage page, Text userText) {
		this.page = page;
		this.userText = userText;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String user = userText.getText().trim();
		// Blank input does nothing, so the page keeps its previous user.
		if (user.isEmpty()) {
			return;
		}
		page.username = user;
		// The token is fetched only when absent; a null answer is stored as "", so the next click
		// asks for it again.
		if (page.accessToken == null || page.accessToken.isEmpty()) {
			String token = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(
					ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
			page.accessToken = token == null ? "" : token;
		}
		DraleviaRecipeFeedPreferencePage.showBusyWhileLoading(page);
		userText.setText("");
	}
}
