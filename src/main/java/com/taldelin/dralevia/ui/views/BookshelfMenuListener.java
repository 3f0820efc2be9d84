package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Fills the bookshelf menu unless it is to be skipped once.
 */
class BookshelfMenuListener implements IMenuListener {
	
	private BookshelfView view;
	
	BookshelfMenuListener(BookshelfView view) {
		this.view = view;
	}
	
	public void menuAboutToShow(IMenuManager manager) {
		// The skip flag is static and consumed once, so one suppressed showing re-enables filling
		// for the next.
		if (BookshelfView.skipNextMenu) {
			BookshelfView.skipNextMenu = false;
			return;
		}
		BookshelfView.fillMenu(view, manager);
	}
}
