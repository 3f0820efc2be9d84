package com.taldelin.dralevia.ui.support2;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

/**
 * Link handlers for the embedded browsers.
 */
public final class BrowserLinkHandlers {

	private BrowserLinkHandlers() {
	}

	/**
	 * Creates the link handler of an internet search browser: links to the sites that
	 * WebSiteFilter lists as external open in the system browser instead of the embedded one.
	 * The handler is returned for the browser's editor to install as a location listener.
	 */
	public static LocationListener create(final Browser browser) {
		return new LocationAdapter() {
			@Override
			public void changing(LocationEvent event) {
				// When there is no location, or the browser is already disposed, navigation goes
				// on unchanged.
				if (event.location == null || browser.isDisposed()) {
					return;
				}
				if (WebSiteFilter.isExternalSite(event.location)) {
					// The embedded navigation is cancelled before the address is handed to the
					// system browser.
					event.doit = false;
					AppMaintenance.openInSystemBrowser(event.location);
				}
			}
		};
	}
}
