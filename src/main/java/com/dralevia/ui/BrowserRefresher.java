package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import org.eclipse.ui.PlatformUI;

/**
 * automate style page refresh
 *
 */
class BrowserRefresher implements Runnable {

	private SnipItPage page;

	BrowserRefresher(SnipItPage page) {
		this.page = page;
	}

	@Override
	public void run() {

		
		//do not refresh if offline mode and if workbench was closed
		if (	!PlatformUI.isWorkbenchRunning() || 
				!AppMaintenance.isInternetReachable() ||
				page.browser.getUrl().equals("about:blank")	) {
			return;
		}
		
		page.browser.refresh();
	}
}
