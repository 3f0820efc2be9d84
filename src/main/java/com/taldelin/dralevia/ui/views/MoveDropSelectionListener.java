/*
 * Carries out "Move Here" from the drop adapter's right-drag popup menu. It replays the drop that
 * was captured when the menu was built, inserting the dragged elements beside the target or adding
 * them onto it. It then repaints the tree and refreshes open editors.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.actions.CookbookActions;

import java.util.List;

import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handle Move
 */
class MoveDropSelectionListener extends SelectionAdapter
{

	private BookshelfDropAdapter owner;
	/**
	 * This is the drop event kept from drop(); its data list is read only when the user picks this
	 * item.
	 */
	private final DropTargetEvent event;
	private final int location;
	private final Object target;
	
	/**
	 * Constructor
	 * @param owner
	 * @param event
	 * @param location
	 * @param target
	 */
	MoveDropSelectionListener(BookshelfDropAdapter owner, DropTargetEvent event, int location, Object target)
	{
		super();
		this.owner=owner;
		this.event=event;
		this.location=location;
		this.target=target;
	}
	
	/**
	 * Handle mouse click
	 */
	public void widgetSelected(SelectionEvent e)
	{
		// The cast relies on the drop adapter having already checked that event.data is a List
		// before building this listener.
		List dndLst = (List)event.data;
		// Before, after and any other non-ON location insert beside the target, and LOCATION_ON
		// adds into it.
		if (location != ViewerDropAdapter.LOCATION_ON)
		{
			// True is passed here, the same flag a plain left-button drop uses, and the copy
			// listener passes false.
			owner.view.insertElements(dndLst, target, true, location);
		}
		else
		{
			owner.view.addElements(dndLst, target, true);
		}
		
		// Redraw is re-enabled and a repaint requested, so the tree shows the moved elements.
		owner.view.treeViewer.getControl().setRedraw(true);
		owner.view.treeViewer.getControl().redraw();
		CookbookActions.refreshOpenEditors();
	}
}
