package com.dralevia.ui;

import org.eclipse.core.runtime.Status;

class ProposalDelayRunnable implements Runnable
{
	ProposalPopupController adapter;

	ProposalDelayRunnable(ProposalPopupController controller)
	{
		this.adapter = controller;
	}

	/**
	 * Runs off the UI thread: waits 750 ms, then shows the current proposal's description on the
	 * display thread.
	 */
	public void run()
	{
		// Set before the wait; ProposalPopupRunnable clears it only once a proposal was found.
		adapter.delaying = true;
        try
        {
        	Thread.sleep(750);
        }
        catch (InterruptedException e)
        {
        	Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
        	ProposalTablePanel.log.log(status);
        }
        // Since this is a new thread, check to see that we are
        // still active before continuing.
        if (!adapter.isActive())
        {
            return;
        }
        adapter.getShell().getDisplay().syncExec(new ProposalPopupRunnable(this));
	}
}
