package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Traverse listener that keeps the Escape key from closing the shell.
 */
class ComboDoubleClickBlocker implements Listener {

	private MailingListDialog owner;

	ComboDoubleClickBlocker(MailingListDialog owner) {
		this.owner = owner;
	}

	/**
	 * Cancels the escape traversal so that the Escape key does not close the shell.
	 */
	@Override
	public void handleEvent(Event e) {
		if (e.detail == SWT.TRAVERSE_ESCAPE) {
			e.doit = false;
		}
	}

}
