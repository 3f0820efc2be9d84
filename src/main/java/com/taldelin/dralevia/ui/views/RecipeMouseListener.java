package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.support.PlatformSupport;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the selected recipes on mouse-up and shows the context menu on a right click that was not
 * a drag.
 */
class RecipeMouseListener implements MouseListener
{
	private RecipeView view;

	RecipeMouseListener(RecipeView view)
	{
		this.view = view;
	}

	public void mouseUp(MouseEvent e)
	{
		if (e.button == 3 && !BookshelfView.dragDetected)
		{
			BookshelfView.rightButtonDown = false; // this is for Win platform only
			view.createContextMenu();
			return;
		}
		BookshelfView.dragDetected = false;
		// Mouse-ups carrying these modifier states are ignored and open nothing.
		if ((e.stateMask == (SWT.BUTTON1 | SWT.SHIFT) ||
				e.stateMask == (SWT.BUTTON1 | SWT.CTRL)))
		{
			return;
		}
		else if (PlatformSupport.isMac())
		{
			// MacOS
			if (e.stateMask == (SWT.BUTTON1 | SWT.COMMAND))
			{
				return;
			}
		}
		List list = view.getSelections();
		if (list.isEmpty())
			return;
		// The first mouse-up after a drag only clears protected mode, so the dropped recipe is not
		// opened as well.
		if (view.flagProtected)
		{
			view.flagProtected = false;
			return;
		}
		Shell shell = view.getSite().getShell();

		try
		{
			Cursor waitCursor = shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
			shell.setCursor(waitCursor);

			for (Object s : list)
			{
				if (e.button != 3)
				{
					view.recipeMover.openEditorWithFlag(s, view.selection, false);
				}

			}

		} finally
		{
			shell.setCursor(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events
	 * .MouseEvent)
	 */
	public void mouseDown(org.eclipse.swt.events.MouseEvent e)
	{
		// Records where the press happened so the move listener can tell a click from a drag.
		BookshelfView.mouseDownX = e.x;
		BookshelfView.mouseDownY = e.y;
		BookshelfView.dragDetected = false;
		// A press starts a new click: the mouse-up that ends a drag is not delivered on GTK, so
		// protected mode set by that drag must not swallow this click.
		view.flagProtected = false;
		if (e.button == 3)
		{
			if (PlatformSupport.isWin())
				BookshelfView.rightButtonDown = true;
		}
		else
			BookshelfView.rightButtonDown = false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.
	 * events.MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent e)
	{

	}

}
