package com.dralevia.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Clears the adapter's popup when the popup shell goes away and tells the popup listeners that it
 * closed.
 */
class PopupDisposeListener2 implements DisposeListener {

	private final ContentProposalAdapter2 adapter;

	PopupDisposeListener2(ContentProposalAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// The popup reference is cleared before the listeners are told, so they are notified with
		// no popup set.
		ContentProposalAdapter2.clearPopup(adapter, null);
		ContentProposalAdapter2.notifyPopupClosed(adapter);
	}
}
