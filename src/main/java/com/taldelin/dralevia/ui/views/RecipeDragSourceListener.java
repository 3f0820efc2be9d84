package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.support.PlatformSupport;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Supplies the current selection as drag data and turns on protected mode around a drag.
 */
class RecipeDragSourceListener extends DragSourceAdapter
{

	private RecipeView view;

	RecipeDragSourceListener(RecipeView view)
	{
		this.view = view;
	}

	public void dragSetData(DragSourceEvent event)
	{
		// Get the selected items in the drag source
		event.data = view.getSelections();
	}
	
	public void dragStart(DragSourceEvent event) 
	{		 
		super.dragStart(event);
		// drag is starting...
		// turn protected mode on...
		// in protected mode the next mouse up in the UI does not
		// open the selected recipe.
		// [MAC ONLY]
	    if (PlatformSupport.isMac()) 
	    	view.flagProtected = true;
	 }	
	 /**
	  * Protected mode is set after every drag, on every platform, so the next mouse-up opens
	  * nothing.
	  */
	 public void dragFinished(DragSourceEvent e)
	 {
		super.dragFinished(e);		
		view.flagProtected = true;
	 }
}
