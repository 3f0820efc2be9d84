package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * A drag source adapter for the bookshelf view.
 * 
 */
class BookshelfDragSourceAdapter extends DragSourceAdapter
{

	private BookshelfView view = null;
	
	/**
	 * Constructor - setup
	 * @param bookshelfView
	 */
	BookshelfDragSourceAdapter(BookshelfView bookshelfView)
	{
		super();
		this.view = bookshelfView;
	}

	/**
	 * Start drag event.
	 * 
	 * @param event
	 *            The drag source event.
	 */
	public void dragStart(DragSourceEvent event)
	{
		//do nothing
	}

	/**
	 * This implementation of <code>DragSourceListener.dragSetData</code>
	 * provides a list containing all selected items.
	 * 
	 * @param event
	 *            The <code>DragSourceEvent.</code>
	 */
	public void dragSetData(DragSourceEvent event)
	{
		//provide a data source
		event.data = view.getSelectedElements();
	}
}
