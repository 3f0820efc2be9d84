/*
 * Runs after a focus-out has settled. It closes the active proposal controller unless the panel is
 * hovered, the controller has focus, or the active shell is the controller's own or the info
 * popup's.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

class ProposalDeactivateRunnable implements Runnable
{
	private ProposalShellListener listener;
	private final Event event;

	ProposalDeactivateRunnable(ProposalShellListener shellListener, Event event)
	{
		this.listener = shellListener;
		this.event = event;
	}

	public void run()
	{
		if (listener.adapter.isActive())
		{
			if (listener.adapter.panel.hovering || listener.adapter.hasFocus())
				return;
			Shell activeShell = event.display.getActiveShell();
			if (activeShell == listener.adapter.getShell() || (listener.adapter.popup != null && listener.adapter.popup.getShell() == activeShell))
			{
				return;
			}
			listener.adapter.close();
		}
	}
}
