/*
 * Checks each completed navigation of the share browser and closes the share dialog's shell when
 * the new location is outside the allowed set.
 */
package com.dralevia.ui;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

class NavigationGuard implements LocationListener {
	private SocialShareDialog dialog;
	
	NavigationGuard(SocialShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void changing(LocationEvent event) {
	}

	@Override
	public void changed(LocationEvent event) {
		// close the dialog once the browser leaves the expected sharing pages
		if( event.location.contains("recipes.example" ) ) {
		} else if( event.location.contains("pinterest.com/join")) {
		} else if( event.location.equals("https://www.pinterest.com/")) {
			
		} else if( event.location.contains("google")) {
		} else {
			// Reached for any location that matches none of the tests above; the empty branches
			// are the ones that keep the dialog open.
			dialog.shell.close();
		}
	}
}
