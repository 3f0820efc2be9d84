/*
 * Opens the URL held by a PublishLinkDialog in the system browser when its hyperlink is activated;
 * hovering in or out does nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

final class HyperlinkOpenListener implements IHyperlinkListener {

	private PublishLinkDialog dialog;

	HyperlinkOpenListener(PublishLinkDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void linkExited(HyperlinkEvent e) {
	}

	@Override
	public final void linkEntered(HyperlinkEvent e) {
	}

	@Override
	public final void linkActivated(HyperlinkEvent e) {
		// Reads the dialog's package-private url field at click time, so the link follows whatever
		// URL the dialog holds then.
		AppMaintenance.openInSystemBrowser(dialog.url);
	}
}
