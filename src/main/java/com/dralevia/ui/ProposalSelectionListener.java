package com.dralevia.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * This is handle the selection events for content assist.
 */
class ProposalSelectionListener implements SelectionListener
{
	/**
	 * Shared controller; its popup field is read at each event, so a popup opened or disposed
	 * later is still seen here.
	 */
	private ProposalPopupController adapter;

	/**
	 * Create a selection listener for the proposal table.
	 */
	ProposalSelectionListener(ProposalPopupController controller)
	{
		this.adapter = controller;
	}

	/**
	 * Selecting an item updates from the selection; a selection without an item closes the info popup.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		if (e.item == null)
		{
			if (adapter.popup != null)
			{
				adapter.popup.close();
			}
			return;
		}
		adapter.updateFromSelection();
	}

	/**
	 * Default selection (double-click or Enter on a row) applies the proposal at once.
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
		adapter.applyProposal();
	}
}
