package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.support.PlatformSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Event;

/**
 * Sends a DragDetect event for right-button drags on Windows and records that it was sent, so
 * mouseUp can tell a drag from a plain right click.
 */
class BookshelfMouseMoveListener implements MouseMoveListener
{
	private BookshelfView view = null;
	
	/**
	 * Constructor - set Bookshelf View
	 * @param theView
	 */
	BookshelfMouseMoveListener(BookshelfView theView)
	{
		this.view = theView;
	}
	
	/**
	 * Handle mouseMove event
	 */
	public void mouseMove(MouseEvent e)
	{
		//skip if the mouse is still at the mouse-down position
		if ( e.x == BookshelfView.mouseDownX && e.y == BookshelfView.mouseDownY )
			return;
		
		//make sure we're only first notifying once
		if ( BookshelfView.dragDetectSent == true )
			return;
		
		//start a right-button drag on WIN
		if ( ( BookshelfView.rightButtonDown == true) && PlatformSupport.isWin() )
		{
			//Create the event
			Event event = new Event();
			event.button = e.button;
			event.x = e.x;
			event.y = e.y;
			
			// Send the event to the current control
			view.treeViewer.getControl().notifyListeners(SWT.DragDetect, event);
			BookshelfView.dragDetectSent = true;
		}
		else
		{
			// Any move without the right button held resets the flag, so the next right click
			// shows the context menu.
			BookshelfView.dragDetectSent = false;
		}
	}
}
