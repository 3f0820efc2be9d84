/*
 * Calls the owner's editSelectedEmail on every key release, whatever the key; key presses are
 * ignored.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class EmailKeyReleaseListener implements KeyListener {

	private MailingListDialog owner;

	EmailKeyReleaseListener(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		owner.editSelectedEmail();
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

}
