package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

/**
 * "Already have an account" / "Log in to your account": shows the login panel, filled with the
 * e-mail address entered or known so far.
 */
final class ActiveAccountLinkListener implements IHyperlinkListener {
	private CloudSyncDialog page;

	ActiveAccountLinkListener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	public final void linkEntered(final HyperlinkEvent e) {
	}

	public final void linkExited(final HyperlinkEvent e) {
	}

	public final void linkActivated(final HyperlinkEvent e) {
		// The stored address comes first. Otherwise the typed one is read now, before the panel is
		// rebuilt.
		String email = page.accountEmail;
		if ((email == null || email.isEmpty()) && page.emailText != null && !page.emailText.isDisposed()) {
			email = page.emailText.getText().trim();
		}
		CloudSyncDialog.clearChildren(page.contentComposite);
		page.createConfigurationPanel(page.contentComposite);
		if (email != null) {
			page.emailText.setText(email);
		}
		// The address is already filled in, so the password field gets the focus.
		page.passwordText.setFocus();
		page.contentComposite.layout(true, true);
		// Resizes the shell to fit the new panel.
		page.getShell().pack(true);
	}
}
