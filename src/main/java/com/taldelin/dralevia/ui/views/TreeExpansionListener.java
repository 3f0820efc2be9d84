package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * expansion of tree
 */
class TreeExpansionListener implements ITreeViewerListener
{

	private BookshelfView view = null;
	
	/**
	 * Constructor - setup -bookshelf view
	 * @param bookshelfView
	 */
	TreeExpansionListener(BookshelfView bookshelfView)
	{
		this.view = bookshelfView;
	}
	
	/**
	 * bookshelf is expanded
	 */
	public void treeExpanded(TreeExpansionEvent arg0)
	{
		// Reset by BookshelfMouseListener.mouseUp, which consumes exactly one click.
		view.treeExpansionChanged = true;
	}

	/**
	 * bookshelf is collapse
	 */
	public void treeCollapsed(TreeExpansionEvent arg0)
	{
		view.treeExpansionChanged = true;
	}
}
