/*
 * Turns a StyledText into a clickable link view for an AboutItem. The constructor creates a hand
 * cursor and a wait cursor and attaches five listeners, all of which read and update this object's
 * fields. setAboutItem fills the text and colours its link ranges.
 */
package com.dralevia.ui;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.ui.internal.about.AboutItem;

public class StyledTextLinkHandler {

	StyledText styledText;
	Cursor handCursor;
	Cursor arrowCursor;
	/**
	 * The mouse and mouse-move listeners share pressed and dragging to tell a click from a
	 * drag-select.
	 */
	boolean pressed = false;
	boolean dragging = false;
	AboutItem aboutItem;

	public StyledTextLinkHandler(StyledText styledText) {
		this.styledText = styledText;
		this.handCursor = new Cursor(this.styledText.getDisplay(), SWT.CURSOR_HAND);
		this.arrowCursor = new Cursor(this.styledText.getDisplay(), SWT.CURSOR_WAIT);
		this.styledText.addDisposeListener(new LinkCursorDisposer(this));
		this.styledText.addMouseListener(new LinkMouseListener(this));
		this.styledText.addMouseMoveListener(new LinkMouseMoveListener(this));
		this.styledText.addTraverseListener(new LinkTraverseListener(this));
		this.styledText.addKeyListener(new LinkKeyListener(this));		
	}
	
	public final void setAboutItem(AboutItem item) {
		aboutItem = item;
		if (aboutItem != null) {
			styledText.setText(item.getText());
			int[][] ranges = item.getLinkRanges();
			Color linkColor = JFaceColors.getHyperlinkText(styledText.getShell().getDisplay());
			for (int i = 0; i < ranges.length; i++) {
				// Each link pair is used as start and length. The traverse, key and mouse
				// listeners search every style range on the text, so any other style range would
				// be treated like a link.
				StyleRange range = new StyleRange(ranges[i][0], ranges[i][1], linkColor, null);
				styledText.setStyleRange(range);
			}
		}
	}
	
}
