package com.dralevia.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Attached to the popup text; it closes the whole proposal controller, not only the info popup.
 */
class PopupFocusAdapter extends FocusAdapter
{
	private ProposalPopupDialog popup;

	PopupFocusAdapter(ProposalPopupDialog dialog)
	{
		super();
		this.popup = dialog;
	}

	public void focusGained(FocusEvent e)
	{
		// If the user has traversed into the popup, close it.
		popup.adapter.close();
	}
}
