/*
 * Opens a link from the keyboard. When space or Enter is pressed and the character just after the
 * selection start lies in a link of the current about item, the link target opens in a browser
 * page and the whole link range is selected. The handler's wait cursor shows meanwhile, and the
 * default cursor is restored afterwards.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class LinkKeyListener extends KeyAdapter {

	private StyledTextLinkHandler owner;

	LinkKeyListener(StyledTextLinkHandler owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent event) {
		StyledText styledText = (StyledText)event.widget;
		if (event.character != ' ' && event.character != SWT.CR) {
			return;
		}

		if (this.owner.aboutItem != null) {
			// The check looks one character past the selection start; for example, a selection
			// starting at offset 10 checks offset 11.
			int offset = styledText.getSelection().x + 1;
			if (this.owner.aboutItem.isLinkAt(offset)) {
				styledText.setCursor(this.owner.arrowCursor);
				EditorManager.getInstance().findOrOpenBrowserPage(this.owner.aboutItem.getLinkAt(offset));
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
				styledText.setSelectionRange(match.start, match.length);
				styledText.setCursor(null);
			}
		}
	}

}
