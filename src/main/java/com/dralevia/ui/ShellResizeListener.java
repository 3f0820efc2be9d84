/*
 * Stores the controller shell's current size on the panel and, when an info popup is open, places
 * that popup beside the shell again.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ShellResizeListener implements Listener
{
	private ProposalPopupController adapter;

	ShellResizeListener(ProposalPopupController controller)
	{
		this.adapter = controller;
	}

	public void handleEvent(Event event)
	{
		/* popup relative control moved or re-sized */
		adapter.panel.lastSize = adapter.getShell().getSize();
		if (adapter.popup != null)
		{
			adapter.popup.adjustBounds();
		}
	}
}
