package com.taldelin.dralevia.ui.pref;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;

/**
 * A double click in the suggested or custom list adds the feed to the live feed list.
 */
class FeedDoubleClickListener implements IDoubleClickListener {
	private final DraleviaRecipeFeedPreferencePage page;
	private final TableViewer viewer;

	FeedDoubleClickListener(DraleviaRecipeFeedPreferencePage page, TableViewer viewer) {
		this.page = page;
		this.viewer = viewer;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Uses the add button's logic, so a double click and the button add feeds the same way.
		RemoveFeedSelectionListener.addSelection(page, viewer);
	}
}
