/*
 * An action for the bookshelf view whose run method does nothing, so triggering it has no effect.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

class BookshelfNoOpAction extends Action
{
	private BookshelfView view;

	BookshelfNoOpAction(BookshelfView view)
	{
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// NoOp
	}

}
