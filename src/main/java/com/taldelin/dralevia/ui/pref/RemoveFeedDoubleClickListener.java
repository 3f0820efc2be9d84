/*
 * Removes the selected feed from the live feed list, either on a double click or through the
 * static removeSelection, which the delete button's listener also calls. A locked feed shows a
 * message instead; after a removal the rest are renumbered, a nearby row is selected and the page
 * is marked changed.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A double click in the live feed list removes the feed; the first feeds (feedCount) are locked.
 */
class RemoveFeedDoubleClickListener implements IDoubleClickListener {
	private final DraleviaRecipeFeedPreferencePage page;

	RemoveFeedDoubleClickListener(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		removeSelection(page);
	}

	/** Removes the feed selected in the live feed list unless it is locked. */
	@SuppressWarnings("unchecked")
	static void removeSelection(DraleviaRecipeFeedPreferencePage page) {
		IStructuredSelection selection = (IStructuredSelection) page.liveFeedViewer.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		List<RssBoard> input = (List<RssBoard>) page.liveFeedViewer.getInput();
		// Only the first selected feed is removed, even when several rows are selected.
		RssBoard board = (RssBoard) selection.getFirstElement();
		// The row index is taken before the removal, so that selectNearestItem can select the row
		// now nearest to where the removed one was.
		int row = page.liveFeedViewer.getTable().getSelectionIndex();
		// For example, with feedCount 3, the feeds with display order 0, 1 or 2 are locked.
		if (board.getDisplayOrder() < DraleviaRecipeFeedPreferencePage.feedCount) {
			DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.msg"));
			return;
		}
		input.remove(board);
		// The first refresh drops the removed row; the second shows the orders that
		// renumberLiveFeed gave.
		page.liveFeedViewer.refresh();
		DraleviaRecipeFeedPreferencePage.renumberLiveFeed(page);
		page.liveFeedViewer.refresh();
		DraleviaRecipeFeedPreferencePage.selectNearestItem(page, row, page.liveFeedViewer);
		DraleviaRecipeFeedPreferencePage.markFeedsChanged(page, true);
	}
}
