/*
 * Clears the controller's popup reference once the info popup's shell is disposed, so a later
 * delay run opens a fresh popup.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class PopupDisposeListener implements DisposeListener
{
	private ProposalPopupRunnable task;

	PopupDisposeListener(ProposalPopupRunnable popupRunnable)
	{
		this.task = popupRunnable;
	}

	public void widgetDisposed(DisposeEvent e)
	{
		task.task.adapter.popup = null;
	}
}
