/*
 * Updates the pointer over the handler's styled text. While the left button is held, the first
 * move flags a drag and resets the cursor. Otherwise the hand cursor appears over link characters
 * and the default cursor elsewhere.
 */
package com.dralevia.ui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;

class LinkMouseMoveListener implements MouseMoveListener {

	private StyledTextLinkHandler owner;
	
	LinkMouseMoveListener(StyledTextLinkHandler owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseMove(MouseEvent event) {
		if (this.owner.pressed) {
			if (!this.owner.dragging) {
				StyledText styledText = (StyledText) event.widget;
				styledText.setCursor(null);
			}
			this.owner.dragging = true;
			return;
		}
		StyledText styledText = (StyledText) event.widget;
		int offset = -1;
		// getOffsetAtLocation throws when no character lies under the point, leaving -1 to mean
		// "no link here".
		try {
			offset = styledText.getOffsetAtLocation(new Point (event.x, event.y));
		} 
		catch (IllegalArgumentException e) {}
		if (offset != -1 && this.owner.aboutItem != null && this.owner.aboutItem.isLinkAt(offset)) {
			styledText.setCursor(this.owner.handCursor);
			return;
		}
		styledText.setCursor(null);
	}

}
