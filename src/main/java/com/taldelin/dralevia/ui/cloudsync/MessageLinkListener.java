/*
 * Swaps the dialog's current panel for the sign-up form and puts the cursor in its first-name
 * field; the hover callbacks do nothing.
 */
package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

/**
 * "Create a new account" on the login panel: shows the sign-up panel.
 */
final class MessageLinkListener implements IHyperlinkListener {
	private CloudSyncDialog page;

	MessageLinkListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void linkEntered(final HyperlinkEvent e) {
	}

	public final void linkExited(final HyperlinkEvent e) {
	}

	public final void linkActivated(final HyperlinkEvent e) {
		// Clearing first leaves the sign-up form as the only child of contentComposite.
		CloudSyncDialog.clearChildren(page.contentComposite);
		page.createCreateAccountPanel(page.contentComposite);
		page.firstNameText.setFocus();
	}
}
