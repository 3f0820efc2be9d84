/*
 * Releases the two cursors a StyledTextLinkHandler creates once its styled text is disposed, then
 * clears the handler's references to them.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class LinkCursorDisposer implements DisposeListener {

	private StyledTextLinkHandler owner;
	
	LinkCursorDisposer(StyledTextLinkHandler owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent event) {
		this.owner.handCursor.dispose();
		this.owner.handCursor = null;
		this.owner.arrowCursor.dispose();
		this.owner.arrowCursor = null;
	}

}
