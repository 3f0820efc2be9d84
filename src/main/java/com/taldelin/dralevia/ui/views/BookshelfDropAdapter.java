package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.ui.actions.CookbookActions;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A drop adapter for the bookshelf view.
 * 
 */
class BookshelfDropAdapter extends ViewerDropAdapter
{
	/**
	 * Captured in validateDrop so the right-drag popup can be placed at the last hover position.
	 */
	private DropTargetEvent currentEvent = null;
	BookshelfView view = null;
	
	/**
	 * Constructor
	 * @param bookshelfView
	 * @param bookView
	 */
	BookshelfDropAdapter(BookshelfView bookshelfView, TreeViewer bookView) 
	{
		super(bookView);
		this.view=bookshelfView;
	}

	/**
	 * Called on drop.
	 * 
	 * @param event
	 *            The <code>DropTargetEvent</code>.
	 */
	public void drop(DropTargetEvent event)
	{		
		//dispose target item
		if (event.item != null && event.item.isDisposed())
		{
			event.item.dispose();
			return;
		}
		
		//validate data
		if ( !(event.data instanceof List) )
			return;
		
		//get data
		List dndLst = (List)event.data;
		
		//determine drop location
		int location = this.determineLocation(event);

		//get drop target
		Object target = this.determineTarget(event);
		
		//make sure the target is a bookshelftree item, dnd to new item, not allowed
		if (!(target instanceof Descriptor)) {
			return;
		}
		Descriptor desc = (Descriptor) target;
		
		//make sure not dropping to same root item
		boolean isDropToSame = false;
		Iterator iterator = dndLst.iterator();
		while(iterator.hasNext()) {
			Object ob = iterator.next();
			if (ob instanceof Descriptor) {
				Descriptor currDesc = (Descriptor) ob;
				if (currDesc.getId().longValue() == desc.getId().longValue()) {
					isDropToSame = true;
					break;
				}
			}
		}
		if (isDropToSame) {
			return;
		}
		
		// Only the first dragged item decides the kind; same-kind drops and chapters dropped onto
		// their own parent skip the copy/move popup.
		boolean isSameFolderType = false;
		if (dndLst.get(0) instanceof Descriptor) 
		{
			Descriptor currDesc = (Descriptor) dndLst.get(0);
			if (currDesc.getContentType() == DescriptorType.COOK_BOOK && desc.getContentType() == DescriptorType.COOK_BOOK) {
				isSameFolderType = true;
			}
			if (currDesc.getContentType() == DescriptorType.CATEGORY && desc.getContentType() == DescriptorType.CATEGORY) {
				isSameFolderType = true;
			}
			if (currDesc.getContentType() == DescriptorType.MENU && desc.getContentType() == DescriptorType.MENU) {
				isSameFolderType = true;
			}
			
			//chapter dnd and dropping to cookbook/folder
			if (currDesc.getParentId() != null) 
			{
				if (currDesc.getContentType() != DescriptorType.COOK_BOOK 
						&& currDesc.getContentType() != DescriptorType.CATEGORY
						&& currDesc.getContentType() != DescriptorType.MENU) 
				{
					if (currDesc.getParentId().longValue() == desc.getId().longValue()) 
					{
						isSameFolderType = true;
					}
				}
			}
		}
		
		//WIN
		if (BookshelfView.rightButtonDown == true)
		{
			// For a right-button drag between different kinds, the choice is deferred to a popup
			// and the actual work happens in the Copy/Move listeners.
			if (!isSameFolderType) 
			{
				view.treeViewer.getControl().getMenu().setVisible(true);
				
				//Display the Menu
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				BookshelfView.rightButtonDown = false;
				Menu popupCxtMenu = new Menu(shell, SWT.POP_UP);
				MenuItem copy = new MenuItem(popupCxtMenu, SWT.PUSH);
				copy.setText("Copy Here");
				copy.addSelectionListener(new CopyDropSelectionListener(this, event, location, target));
	
				MenuItem move = new MenuItem(popupCxtMenu, SWT.PUSH);
				move.setText("Move Here");
				move.addSelectionListener(new MoveDropSelectionListener(this, event, location, target));
	
				MenuItem cancel = new MenuItem(popupCxtMenu, SWT.PUSH);
				cancel.setText("Cancel");
				cancel.addSelectionListener(new CancelDropSelectionListener(this));
				// currentEvent is only set by validateDrop, so the popup depends on validateDrop
				// having run during this drag.
				popupCxtMenu.setLocation(currentEvent.x, currentEvent.y);
				popupCxtMenu.setVisible(true);
				return;
			}
		}

		//insert before/after the target; on failure fall through to the refresh below
		if (location == ViewerDropAdapter.LOCATION_BEFORE || location == ViewerDropAdapter.LOCATION_AFTER) 
		{
			Shell shell = view.getSite().getShell();
			try
			{
				shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
				// true means move. A successful insert refreshes editors and returns; an exception
				// falls through to the ON branch and the final refresh.
				view.insertElements(dndLst, target, true, location);
				CookbookActions.refreshOpenEditors();
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				shell.setCursor(null);
			}
		} 

		//handle drop onto the target
		if (location == ViewerDropAdapter.LOCATION_ON)
		{
			Shell shell = view.getSite().getShell();
			try
			{
				shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
				view.addElements(dndLst, target, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				shell.setCursor(null);
			}
		}
		CookbookActions.refreshOpenEditors();		
	}

	/**
	 * Validate drop - mouse over drop target.
	 * 
	 * @param target
	 *            The drop target.
	 * @param operation
	 *            The drop operation.
	 * @param transferType
	 *            The drop transfer.
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType)
	{
		currentEvent = getCurrentEvent();
		return true;
	}
	
	/*
	 * @see
	 * org.eclipse.jface.viewers.ViewerDropAdapter#dropAccept(org.eclipse.swt
	 * .dnd.DropTargetEvent )
	 */
	public void dropAccept(DropTargetEvent event)
	{
		//do nothing for now
	}
	
	/**
	 * Always false: drops are handled entirely in drop(), not through the JFace performDrop path.
	 */
	public boolean performDrop(Object data)
	{
		return false;
	}
}
