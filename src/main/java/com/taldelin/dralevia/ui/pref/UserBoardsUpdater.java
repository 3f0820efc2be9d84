/*
 * Fetches the boards of page.username through the given PinterestAPI, keeps them as page.boards,
 * and appends the ones not yet listed to the custom viewer's input. It uses SWT widgets, so it
 * must run on the UI thread.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.pinterest.api.PinterestAPIBoard;
import com.taldelin.dralevia.pinterest.rss.RssBoard;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the boards of the page's Pinterest user into the custom feed list (boards already listed
 * for that user are kept once); runs on the UI thread.
 */
class UserBoardsUpdater implements Runnable {
	private final DraleviaRecipeFeedPreferencePage page;
	private final PinterestAPI api;

	UserBoardsUpdater(DraleviaRecipeFeedPreferencePage page, PinterestAPI api) {
		this.page = page;
		this.api = api;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		// The page may have been closed before this runs; then nothing is fetched.
		if (page.customViewer == null || page.customViewer.getTable().isDisposed()) {
			return;
		}
		List<PinterestAPIBoard> apiBoards = api.getBoardsForUser(page.username, false);
		List<RssBoard> userBoards = DraleviaRecipeFeedPreferencePage.toRssBoards(apiBoards, page.username);
		page.boards = userBoards;

		// A new list is built, so the viewer's current input list is not changed before setInput.
		List<RssBoard> custom = new ArrayList<RssBoard>();
		Object input = page.customViewer.getInput();
		if (input instanceof List) {
			custom.addAll((List<RssBoard>) input);
		}
		// New boards take display orders after the existing entries: with 4 listed feeds, the
		// first new board gets 4 and the next gets 5.
		int order = custom.size();
		for (RssBoard board : userBoards) {
			boolean listed = false;
			for (RssBoard c : custom) {
				// A board is already listed when both its username and its board name match; the
				// existing entry keeps its order.
				if (c.getUsername().equals(board.getUsername()) && c.getBoardname().equals(board.getBoardname())) {
					listed = true;
					break;
				}
			}
			if (!listed) {
				board.setDisplayOrder(order++);
				custom.add(board);
			}
		}
		page.customViewer.setInput(custom);
		page.customViewer.refresh();
	}
}
