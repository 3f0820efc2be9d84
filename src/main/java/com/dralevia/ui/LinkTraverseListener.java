/*
 * Makes Tab and Shift+Tab step through the style ranges of the handler's styled text, selecting
 * each in turn. Focus leaves the text only when no further range exists in that direction. Escape
 * is always allowed to traverse.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;

class LinkTraverseListener implements TraverseListener {

	private StyledTextLinkHandler owner;

	LinkTraverseListener(StyledTextLinkHandler owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt.events.TraverseEvent)
	 */
	public void keyTraversed(TraverseEvent event) {
		switch (event.detail) {
			case SWT.TRAVERSE_ESCAPE:
				event.doit = true;
				break;

			case SWT.TRAVERSE_TAB_PREVIOUS:
				Point selection = this.owner.styledText.getSelection();
				// With the caret at the very start, the search begins from the end, so Shift+Tab
				// wraps to the last range.
				if (selection.x == 0 && selection.y == 0) {
					this.owner.styledText.setSelection(this.owner.styledText.getCharCount());
				}
				StyleRange[] ranges = this.owner.styledText.getStyleRanges();
				int min = this.owner.styledText.getSelection().x;
				StyleRange match = null;
				// Takes the last range ending before the selection start; with ranges at 5 (length
				// 4) and 20 (length 3) and a selection starting at 20, the one at 5 ends at 8 and
				// is chosen.
				for (int i = ranges.length - 1; i >= 0; i--) {
					if (ranges[i].start + ranges[i].length - 1 < min) {
						match = ranges[i];
						break;
					}
				}
				if (match == null) {
					this.owner.styledText.setSelection(this.owner.styledText.getCharCount());
					event.doit = true;
				} 
				else {
					this.owner.styledText.setSelectionRange(match.start, match.length);
					event.doit = true;
					// TRAVERSE_NONE keeps focus in the text; the no-match branches leave the
					// detail as is, so focus moves on.
					event.detail = SWT.TRAVERSE_NONE;
				}
				break;

			case SWT.TRAVERSE_TAB_NEXT:
				Point sel = this.owner.styledText.getSelection();
				int index = this.owner.styledText.getCharCount();
				if (sel.x == index && sel.y == index) {
					this.owner.styledText.setSelection(0);
			    }
			    StyleRange[] defaultRanges = this.owner.styledText.getStyleRanges();
			    // Searching from the selection end skips the currently selected range, so Tab
			    // moves to the next one.
			    int start = this.owner.styledText.getSelection().y;
			    StyleRange linkRange = null;
			    for (int i = 0; i < defaultRanges.length; i++) {
			    	if (defaultRanges[i].start >= start) {
			    		linkRange = defaultRanges[i];
			    		break;
			    	}
			    }
			    if(linkRange == null) {
			    	this.owner.styledText.setSelection(0);
			    	event.doit = true;
			    } 
			    else {
			    	this.owner.styledText.setSelectionRange(linkRange.start, linkRange.length);
			    	event.doit = true;
			    	event.detail = SWT.TRAVERSE_NONE;
			    }
				break;
		}
	}

}
