/*
 * Empties the list of whichever page the UserBoardsLoader serves once its boards could not be
 * loaded: the Pinterest page's board viewer, or else the feed page's boards.
 */
package com.taldelin.dralevia.ui.pref;

import java.util.ArrayList;

/**
 * Empties the board list after boards could not be loaded.
 */
class ClearInputRunnable implements Runnable {
	private final UserBoardsLoader loader;

	ClearInputRunnable(UserBoardsLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		// page wins when both are set, and the feed page is cleared only when page is null.
		if (loader.page != null) {
			if (!loader.page.boardViewer.getTable().isDisposed()) {
				loader.page.boardViewer.setInput(new ArrayList<BoardCheckItem>());
			}
		} else if (loader.feedPage != null) {
			loader.feedPage.boards.clear();
		}
	}
}
