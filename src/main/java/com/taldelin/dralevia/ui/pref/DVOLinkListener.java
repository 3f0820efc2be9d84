package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * "Capture Plugin Info": opens the page about the capture plugin in the system browser.
 */
class DVOLinkListener extends HyperlinkAdapter {
	@SuppressWarnings("unused")
	private final DVOPreferencePage page;

	DVOLinkListener(DVOPreferencePage page) {
		this.page = page;
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		// The page is not consulted. The link always opens the same fixed address.
		AppMaintenance.openInSystemBrowser("http://www.recipesoft.example/capture-plugin-info.php");
	}
}
