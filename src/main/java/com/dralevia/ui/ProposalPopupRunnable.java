package com.dralevia.ui;

import org.eclipse.jface.fieldassist.IContentProposal;

class ProposalPopupRunnable implements Runnable
{
	ProposalDelayRunnable task;

	ProposalPopupRunnable(ProposalDelayRunnable delayRunnable)
	{
		this.task = delayRunnable;
	}

	public void run()
	{
		// Still executing a delay - get the current
		// content and show it.
		IContentProposal proposal;
		if ((proposal = task.adapter.currentProposal()) != null)
		{
			String description;
			if ((description = proposal.getDescription()) != null)
			{
				// The popup is created on the first description; the dispose listener nulls the
				// field so a closed popup is recreated next time.
				if (task.adapter.popup == null)
				{
					task.adapter.popup = new ProposalPopupDialog(task.adapter, task.adapter.getShell());
					task.adapter.popup.open();
					/*
					 * Listen for disposal of the popup, and null our reference to it.
					 */
					task.adapter.popup.getShell().addDisposeListener(new PopupDisposeListener(this));
				}
				task.adapter.popup.setContents(proposal.getDescription());
			}
			else
			{
				// A proposal without a description closes any open popup rather than leave old
				// text showing.
				if (task.adapter.popup != null)
					task.adapter.popup.close();
			}

			task.adapter.delaying = false;
		}
	}
}
