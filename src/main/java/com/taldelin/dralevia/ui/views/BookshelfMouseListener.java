/*
 * Handles clicks in the bookshelf tree, working with static flags on BookshelfView that are shared
 * with the mouse-move listener, the drop adapter and the expansion listener. mouseDown records the
 * press position, trims mixed multi-selections down to the clicked item, and on Windows marks a
 * right-button press; the move listener uses that mark to start a right-drag. mouseUp then either
 * shows the context menu or opens editors and feeds a single selection to the recipe view. A
 * double click opens an editor for every selected element.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

class BookshelfMouseListener implements MouseListener
{

	private BookshelfView view = null;
	
	/**
	 * Constructor - set BookShelf View
	 * @param bookView
	 */
	BookshelfMouseListener(BookshelfView bookView) 
	{
		this.view = bookView;
	}
	
	/**
	 * Handle mouseUp event
	 */
	public void mouseUp(MouseEvent e)
	{
		// The right-button mark set in mouseDown is cleared on every release, so it cannot carry
		// over into the next gesture.
		BookshelfView.rightButtonDown = false;
		
		//Right Click
		if ( e.button == 3 )
		{
			// A right click shows the context menu only when no drag was started. After a
			// right-drag, control falls through: the drag flag is reset below, and the e.button
			// checks skip opening editors.
			if ( BookshelfView.dragDetectSent == false )
			{
				BookshelfView.rightButtonDown = false;
				view.showContextMenu();
				return;
			}
		}
		
		// This reset happens for every release that gets past the context-menu branch, so the move
		// listener can fire a new drag next time.
		BookshelfView.dragDetectSent = false;
		
		//expanding/collapsing tree items is not treated as a click
		if ( view.treeExpansionChanged == true )
		{
			view.treeExpansionChanged = false;
			return;
		}
		
		//shift/ctrl + left button extends the selection, nothing to open
		if ( ( e.stateMask == (SWT.BUTTON1 | SWT.SHIFT) ) || ( e.stateMask == (SWT.BUTTON1 | SWT.CTRL) ) )
		{
			return;
		}
		
		List selectedElements = view.getSelectedElements();
		if ( selectedElements.isEmpty() )
			return;
		
		Shell shell = view.getSite().getShell();
		try
		{
			// Each pass uses the display's shared system wait cursor; the finally block only
			// clears the shell cursor.
			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			
			//set content view input
			for ( Object element : selectedElements  )
			{
				//make sure right click isn't opening editors
				if ( e.button != 3 )
				{
					// Each selected element gets an editor and is expanded one level. Focus then
					// goes back to the tree, presumably because opening the editor may move it.
					ContentActions.openEditorWithFlag(element, null, false);
					view.treeViewer.expandToLevel(element, 1);
					view.treeViewer.getControl().setFocus();
				}
			}
		}
		finally
		{
			shell.setCursor(null);
		}
		
		
		try
		{
			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			
			//set content view input
			if (selectedElements.size() == 1 && e.button != 3 )
			{
				Object ele = selectedElements.get(0);
				
				//cookbook
				if (ele instanceof CookBook)
				{
					RecipeView recipeView = PerspectiveManager.getRecipeView();
					if (recipeView != null)
					{
						recipeView.setInput(ele);
					}
				}
				//folder/category
				else if (ele instanceof Folder || ele instanceof Category)
				{
					RecipeView recipeView = PerspectiveManager.getRecipeView();
					if (recipeView != null)
						recipeView.setInput(ele);
				}
				//search
				else if (ele instanceof String && ele.equals("Search"))
				{
					RecipeView recipeView = PerspectiveManager.getRecipeView();
					if (recipeView != null)
						recipeView.setInput(ele);
				}
			}
		}
		finally
		{
			shell.setCursor(null);
		}
	}

	/**
	 * Handle mouseDown event
	 */
	public void mouseDown(MouseEvent e) 
	{
		//set x,y
		BookshelfView.mouseDownX = e.x;
		BookshelfView.mouseDownY = e.y;
		
		// Selection trimming applies only when more than one item is already selected.
		int selCount = view.treeViewer.getTree().getSelectionCount();
		if ( selCount > 1 )
		{
			TreeItem[] selItems = view.treeViewer.getTree().getSelection();
			
			Object clickedItemData = null;
			// The cell under the press point is looked up. A press on empty space leaves
			// clickedItemData null, which keeps the current selection.
			ViewerCell cell = view.treeViewer.getCell(new Point(e.x, e.y));
			if (cell != null)
				clickedItemData = cell.getElement();
			
			TreeItem parentItem = null;
			
			//allow folders only
			boolean isFolders = true;
			// A selection counts as folders only if every item is a Folder and all share one
			// parent TreeItem. For example, chapters from two different cookbooks fail.
			for (int i=0, n=selItems.length; i<n; i++)
			{
				TreeItem item = selItems[i];
				Object data = item.getData();
				if (data instanceof String && data.equals("Search"))
				{
					isFolders = false;
					break;
				}
				else if (data instanceof Folder)
				{
					//do nothing
				}
				else
				{
					isFolders = false;
					break;
				}
				
				if (!(data instanceof String) && data instanceof Folder) 
				{
					if (parentItem == null)
						parentItem = item.getParentItem();
					else 
					{
						if (parentItem != item.getParentItem())
						{
							isFolders = false;
							break;
						}
					}
				}
			}
			
			//allow cookbooks only
			boolean isCookbooks = true;
			// The cookbook and menu checks run only when the folder check failed. Otherwise both
			// flags stay true and the selection is kept.
			if (!isFolders) //prior = false
			{
				for (int i=0, n=selItems.length; i<n; i++)
				{
					TreeItem item = selItems[i];
					Object data = item.getData();
					if (data instanceof String && data.equals("Search"))
					{
						isCookbooks = false;
						break;
					}
					else if (data instanceof CookBook)
					{
						//do nothing
					}
					else
					{
						isCookbooks = false;
						break;
					}
					
					if (!(data instanceof String) && data instanceof CookBook) 
					{
						if (parentItem == null)
							parentItem = item.getParentItem();
						else
						{
							if (parentItem != item.getParentItem())
							{
								isCookbooks = false;
								break;
							}
						}
					}
				}
			}
			
			//allow menus only
			boolean isMenus = true;
			if (!isFolders) //prior = false
			{
				for (int i=0, n=selItems.length; i<n; i++)
				{
					TreeItem item = selItems[i];
					Object data = item.getData();
					if (data instanceof String && data.equals("Search"))
					{
						isMenus = false;
						break;
					}
					else if (data instanceof Menu)
					{
						//do nothing
					}
					else
					{
						isMenus = false;
						break;
					}
					
					if (!(data instanceof String) && data instanceof Menu) 
					{
						if (parentItem == null)
							parentItem = item.getParentItem();
						else
						{
							if (parentItem != item.getParentItem())
							{
								isMenus = false;
								break;
							}
						}
					}
				}
			}
						
			//mixed selection: select only the clicked item
			if (!isFolders && !isCookbooks && !isMenus && clickedItemData != null)
			{
				view.treeViewer.getTree().deselectAll();
				view.treeViewer.setSelection(new StructuredSelection(clickedItemData));
			}
		}

		// On Windows a right press sets the flag that lets the move listener start a drag and the
		// drop adapter show its copy/move menu. Elsewhere, a right press leaves the flag
		// untouched.
		if ( e.button == 3 )
		{
			//set flag for WIN
			if ( PlatformSupport.isWin() )
			{
				BookshelfView.rightButtonDown = true;
			}
		}
		else
		{
			BookshelfView.rightButtonDown = false;
		}
	}

	/**
	 * Handle mouseDoubleClick event
	 */
	public void mouseDoubleClick(MouseEvent e)
	{
		// A double click opens every selected element, but does not expand the element or set the
		// recipe view as a single click does.
		List selectedElements = view.getSelectedElements();
		if ( selectedElements.isEmpty() )
			return;
		
		for ( Object element : selectedElements  )
		{
			ContentActions.openEditorWithFlag(element, null, false);
		}
	}
}
