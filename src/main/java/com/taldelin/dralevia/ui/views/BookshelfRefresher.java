/*
 * Runnable that resets the bookshelf tree viewer's input to the shared static
 * BookshelfView.bookshelfInput, so the tree is rebuilt from it.
 */
package com.taldelin.dralevia.ui.views;

class BookshelfRefresher implements Runnable {
	private BookshelfView view;

	BookshelfRefresher(BookshelfView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.treeViewer.setInput(BookshelfView.bookshelfInput);
	}

}
