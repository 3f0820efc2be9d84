/*
 * Disposes the shell passed in at construction whenever the registered event fires, closing that
 * window whatever the event type.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

class CloseShellListener implements Listener {

	private MailingListDialog owner;
	private final Shell shell;

	CloseShellListener(MailingListDialog owner, Shell shell) {
		this.owner = owner;
		this.shell = shell;
	}

	@Override
	public void handleEvent(Event e) {
		shell.dispose();
	}

}
