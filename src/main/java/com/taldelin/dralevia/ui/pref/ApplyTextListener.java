package com.taldelin.dralevia.ui.pref;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Adds the board whose URL is typed in the field to the live feed, signing in to Pinterest first
 * when needed.
 */
class ApplyTextListener extends SelectionAdapter {
	private final DraleviaRecipeFeedPreferencePage page;
	private final Text boardText;

	ApplyTextListener(DraleviaRecipeFeedPreferencePage page, Text boardText) {
		this.page = page;
		this.boardText = boardText;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The page does the sign-in and adds the board. This listener only hands over the field.
		page.authenticate(boardText);
	}
}
