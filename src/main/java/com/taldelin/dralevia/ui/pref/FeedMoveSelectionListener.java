package com.taldelin.dralevia.ui.pref;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The delete button of the live feed list: removes the selected feed.
 */
class FeedMoveSelectionListener extends SelectionAdapter {
	private final DraleviaRecipeFeedPreferencePage page;

	FeedMoveSelectionListener(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same path as a double click in the live list, so locked feeds are refused here too.
		RemoveFeedDoubleClickListener.removeSelection(page);
	}
}
