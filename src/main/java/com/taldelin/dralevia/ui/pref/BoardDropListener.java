/*
 * Rebuilds RssBoards from dropped text and hands them to the page in one batch.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Adds feeds dragged from the suggested or custom list to the live feed list.
 */
class BoardDropListener extends DropTargetAdapter {
	private final DraleviaRecipeFeedPreferencePage page;

	BoardDropListener(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (!(event.data instanceof String)) {
			return;
		}
		List<RssBoard> boards = new ArrayList<RssBoard>();
		for (String line : ((String) event.data).split("[\n]")) {
			// The -1 limit keeps empty trailing fields, so a line with an empty order still splits
			// into five parts and then fails the number check.
			String[] parts = line.split("->", -1);
			if (parts.length == 5) {
				try {
					// For example, "user->board->42->Board->3" gives order 3; trim lets the number
					// through with a trailing "\r" or spaces.
					boards.add(new RssBoard(parts[0], parts[1], parts[2], parts[3], Integer.valueOf(parts[4].trim())));
				} catch (NumberFormatException e) {
					// not a feed line
				}
			}
		}
		// When no line could be parsed, nothing is added and the feeds are not marked changed.
		if (!boards.isEmpty()) {
			DraleviaRecipeFeedPreferencePage.addBoardsToLiveFeed(page, boards);
			DraleviaRecipeFeedPreferencePage.markFeedsChanged(page, true);
		}
	}
}
