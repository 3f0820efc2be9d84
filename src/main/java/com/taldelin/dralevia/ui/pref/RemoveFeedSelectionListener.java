package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The add button of the suggested and custom lists: takes the selected feeds out of the list's
 * selection into the live feed list.
 */
class RemoveFeedSelectionListener extends SelectionAdapter {
	private final DraleviaRecipeFeedPreferencePage page;
	private final TableViewer viewer;

	RemoveFeedSelectionListener(DraleviaRecipeFeedPreferencePage page, TableViewer viewer) {
		this.page = page;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		addSelection(page, viewer);
	}

	/** Adds the feeds selected in the viewer to the live feed list. */
	static void addSelection(DraleviaRecipeFeedPreferencePage page, TableViewer viewer) {
		List<RssBoard> boards = new ArrayList<RssBoard>();
		// Every selected element is taken, not only the first, and each must be an RssBoard.
		for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
			boards.add((RssBoard) o);
		}
		// An empty selection adds nothing and leaves the changed flag as it was.
		if (!boards.isEmpty()) {
			DraleviaRecipeFeedPreferencePage.addBoardsToLiveFeed(page, boards);
			DraleviaRecipeFeedPreferencePage.markFeedsChanged(page, true);
		}
	}
}
