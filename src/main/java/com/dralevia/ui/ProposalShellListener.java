package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ProposalShellListener implements Listener
{
	final ProposalPopupController adapter;

	/**
	 * Private; the package uses the constructor taking a byte marker, which is ignored.
	 */
	private ProposalShellListener(ProposalPopupController controller)
	{
		super();
		this.adapter = controller;
	}

	public final void handleEvent(Event event)
	{
		// hovering is reset on every focus loss, so one selection only protects the next FocusOut.
		if (event.type == SWT.Selection)
		{
			// Remember the selection so that the following
			// focus loss does not close the popup.
			adapter.panel.hovering = true;
		}
		else if (event.type == SWT.FocusOut)
		{
			// Decide later, once focus has settled, whether to close.
			adapter.panel.hovering = false;
			event.display.asyncExec(new ProposalDeactivateRunnable(this, event));
		}
		else
		{
			// Close the popup.
			adapter.close();
		}
	}

	ProposalShellListener(ProposalPopupController controller, byte marker)
	{
		this(controller);
	}
}
