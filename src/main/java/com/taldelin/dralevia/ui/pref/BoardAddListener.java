/*
 * Button listener that passes the page's board URL field to addBoardFromUrl and prints any
 * exception instead of letting it reach SWT.
 */
package com.taldelin.dralevia.ui.pref;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BoardAddListener extends SelectionAdapter {
	private PinterestPreferencePage page;

	BoardAddListener(PinterestPreferencePage page) { 
		this.page=page;
	}

	public void widgetSelected(SelectionEvent e) {
		try {
			page.addBoardFromUrl(page.boardUrlText);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
