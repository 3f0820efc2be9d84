/*
 * Simulates drag detection on Windows while the right button is held. The first move away from the
 * press point sends a DragDetect event to the tree and sets the shared dragDetected flag.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.support.PlatformSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Event;

class RecipeMouseMoveListener implements MouseMoveListener
{
	private RecipeView view;

	RecipeMouseMoveListener(RecipeView view)
	{
		this.view = view;
	}

	public void mouseMove(MouseEvent e)
	{
		// A move that stays exactly on the press coordinates does not count as dragging.
		if (e.x == BookshelfView.mouseDownX && e.y == BookshelfView.mouseDownY)
			return;

		if (BookshelfView.dragDetected)
			return;

		if (BookshelfView.rightButtonDown && PlatformSupport.isWin())
		{
			// Simulate drag detection..
			Event evt = new Event();
			evt.button = e.button;
			evt.x = e.x;
			evt.y = e.y;
			view.treeViewer.getControl().notifyListeners(SWT.DragDetect, evt);
			BookshelfView.dragDetected = true;
			return;
		}
		// Any other move, including every move off Windows, clears the flag.
		BookshelfView.dragDetected = false;
	}

}
