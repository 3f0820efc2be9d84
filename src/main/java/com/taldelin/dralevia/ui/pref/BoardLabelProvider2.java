package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.rss.RssBoard;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a feed by its board name, else its display name, else its user name.
 */
class BoardLabelProvider2 extends LabelProvider {
	@SuppressWarnings("unused")
	private final DraleviaRecipeFeedPreferencePage page;

	BoardLabelProvider2(DraleviaRecipeFeedPreferencePage page) {
		this.page = page;
	}

	@Override
	public String getText(Object element) {
		RssBoard board = (RssBoard) element;
		// Empty names are skipped like null ones.
		if (board.getBoardname() != null && !board.getBoardname().isEmpty()) {
			return board.getBoardname();
		}
		if (board.getDisplayname() != null && !board.getDisplayname().isEmpty()) {
			return board.getDisplayname();
		}
		// The last fallback. This can be null or empty when the board carries no user name.
		return board.getUsername();
	}
}
