/*
 * Refreshes the proposal panel, then updates the controller's popup with the text captured when
 * this runnable was created.
 */
package com.dralevia.ui;

class ProposalTextRunnable implements Runnable
{
	private ProposalPopupController adapter;
	private final String text;

	ProposalTextRunnable(ProposalPopupController controller, String proposalText)
	{
		adapter = controller;
		text = proposalText;
	}

	public void run()
	{
		adapter.panel.refresh();
		ProposalPopupController.updatePopup(adapter, text);
	}
}
