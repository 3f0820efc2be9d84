package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handle Cancel
 */
class CancelDropSelectionListener extends SelectionAdapter
{

	private BookshelfDropAdapter owner;
	
	/**
	 * Constructor
	 * @param owner
	 */
	CancelDropSelectionListener(BookshelfDropAdapter owner)
	{
		super();
		this.owner=owner;
	}

	/**
	 * Handle mouse click
	 */
	public void widgetSelected(SelectionEvent e) 
	{
		//do nothing
	}
}
