/*
 * Tracks left-button presses in the shared handler state and opens links on click. A release that
 * ends a drag only updates the cursor. A release without a drag, with the caret inside a link of
 * the current about item, opens the link target in a browser page, selects the whole link range
 * and closes the text's shell.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class LinkMouseListener extends MouseAdapter {

	private StyledTextLinkHandler owner;

	LinkMouseListener(StyledTextLinkHandler owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown(MouseEvent event) {
		if (event.button != 1) {
			return;
		}
		// Only the left button marks a press, but a release of any button clears it.
		this.owner.pressed = true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseAdapter#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent event) {
		this.owner.pressed = false;
		// The caret offset, not the pointer position, decides whether the release hit a link.
		int offset = this.owner.styledText.getCaretOffset();
		if (this.owner.dragging) {
			this.owner.dragging = false;
			if (this.owner.aboutItem != null && this.owner.aboutItem.isLinkAt(offset)) {
				this.owner.styledText.setCursor(this.owner.handCursor);
				return;
			}
		} else if (this.owner.aboutItem != null && this.owner.aboutItem.isLinkAt(offset)) {		
			this.owner.styledText.setCursor(this.owner.arrowCursor);
			// The shell is closed last, once the link is reselected, since closing it disposes the
			// text.
			EditorManager.getInstance().findOrOpenBrowserPage(this.owner.aboutItem.getLinkAt(offset));
			// Finds the first style range covering the whole selection; a caret at 12 and a range
			// starting at 10 with length 5 give 10 <= 12 <= 15, so it matches.
			StyleRange[] ranges = this.owner.styledText.getStyleRanges();
			int max = this.owner.styledText.getSelection().y;
			int min = this.owner.styledText.getSelection().x;
			StyleRange match = null;
			for (int i = 0; i < ranges.length; i++) {
				if (min >= ranges[i].start && max <= ranges[i].start + ranges[i].length) {
					match = ranges[i];
					break;
				}
			}
			this.owner.styledText.setSelectionRange(match.start, match.length);
			this.owner.styledText.setCursor(null);
			this.owner.styledText.getShell().close();
		}
	}

}
