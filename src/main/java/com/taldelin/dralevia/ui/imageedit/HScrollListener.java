/*
 * Follows the horizontal scroll bar. It shifts the canvas pixels, keeps origin.x at the negated
 * selection, and keeps offsetX, which the selection check reads.
 */
package com.taldelin.dralevia.ui.imageedit;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

final class HScrollListener implements Listener {
	private ImageCanvas canvas;
	private final ScrollBar scrollBar;
	
	HScrollListener(ImageCanvas canvas, ScrollBar hbar){
		this.canvas=canvas;
		this.scrollBar=hbar;
	}
	@Override
	public final void handleEvent(Event event) {
		int hSelection = scrollBar.getSelection();
		// This is the new origin minus the old one. An origin.x of -100 with a selection of 150
		// gives destX -50, so the content shifts 50 pixels left.
		int destX = -hSelection - canvas.origin.x;
		Rectangle rect = canvas.image2.getBounds();
		canvas.scroll(destX, 0, 0, 0, rect.width, rect.height, false);
		canvas.origin.x=-hSelection;
		// Equals the selection whenever the maximum exceeds the thumb, e.g. 120*300/300 = 120. It
		// is 0 when the two are equal.
		canvas.offsetX = scrollBar.getSelection() * (scrollBar.getMaximum() - scrollBar.getThumb())
		/ Math.max(1, scrollBar.getMaximum() - scrollBar.getThumb());
	}

}
