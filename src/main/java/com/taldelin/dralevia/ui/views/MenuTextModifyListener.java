package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Any edit to the menu text marks the view as changed and refreshes its dirty state.
 */
class MenuTextModifyListener implements ModifyListener
{

	private MenuPlanningView view;

	MenuTextModifyListener(MenuPlanningView view)
	{
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events
	 * .ModifyEvent)
	 */
	public void modifyText(ModifyEvent event)
	{
		// marks the menu dirty and fires the dirty property (257)
		view.markDirty();
	}
}
