/*
 * Handles keys in the recipe tree. Arrow keys open each selected item through openEditorWithFlag,
 * and the Delete key runs the view's delete action.
 */
package com.taldelin.dralevia.ui.views;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class RecipeKeyListener implements KeyListener
{
	private RecipeView view;

	RecipeKeyListener(RecipeView view)
	{
		this.view = view;
	}

	public void keyPressed(KeyEvent e)
	{
		// Every key press moves focus to the tree, so the keys that follow go to it.
		view.treeViewer.getControl().forceFocus();
	}

	public void keyReleased(KeyEvent e)
	{
		// This works on key release, after the tree has already handled the arrow key.
		if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_LEFT
				|| e.keyCode == SWT.ARROW_RIGHT)
		{
			List selections = view.getSelections();
			if (selections.isEmpty())
				return;

			for (Object s : selections)
			{
				view.recipeMover.openEditorWithFlag(s, view.selection, false);
			}
			// Focus is forced back onto the tree after the editors have been opened.
			view.treeViewer.getControl().forceFocus();
		}
		else if (e.keyCode == SWT.DEL)
		{
			view.getDeleteAction().run();
		}
	}
}
