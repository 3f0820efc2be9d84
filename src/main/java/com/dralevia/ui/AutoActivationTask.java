package com.dralevia.ui;

/**
 * Opens the proposals after a typed character, once the control has taken the character in. It
 * runs later on the UI thread, so it checks again that the control is usable and no popup is open.
 */
class AutoActivationTask implements Runnable {

	private final ContentProposalAdapter2 adapter;

	AutoActivationTask(ContentProposalAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		// Between the keystroke and this run the control may have become unusable or a popup
		// opened another way; neither case opens a second popup.
		if (!adapter.isControlAvailable() || adapter.popup != null) {
			return;
		}
		// With activation characters set, the contents must now hold one of them.
		if (ContentProposalAdapter2.containsActivationChar(adapter)) {
			ContentProposalAdapter2.openProposals(adapter, true);
		}
	}
}
