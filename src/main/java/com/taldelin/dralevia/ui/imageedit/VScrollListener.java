/*
 * Follows the vertical scroll bar. It shifts the canvas pixels, keeps origin.y at the negated
 * selection, and keeps offsetY, which the selection check reads.
 */
package com.taldelin.dralevia.ui.imageedit;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

final class VScrollListener implements Listener {
	private ImageCanvas canvas;
	private final ScrollBar scrollBar;
	VScrollListener(ImageCanvas canvas, ScrollBar vbar){
		this.canvas=canvas;
		this.scrollBar=vbar;
	}
	@Override
	public final void handleEvent(Event event) {
		int vSelection = scrollBar.getSelection();
		// This is the new origin minus the old one. An origin.y of -40 with a selection of 100
		// gives destY -60.
		int destY = -vSelection - canvas.origin.y;
		Rectangle rect =canvas.image2.getBounds();
		canvas.scroll(0, destY, 0, 0, rect.width, rect.height, false);			
		canvas.origin.y=-vSelection;
		
		// Equals the selection whenever the maximum exceeds the thumb, e.g. 100*200/200 = 100. It
		// is 0 when the two are equal.
		canvas.offsetY = scrollBar.getSelection() * (scrollBar.getMaximum() - scrollBar.getThumb())
						/ Math.max(1, scrollBar.getMaximum() - scrollBar.getThumb());
	}
}
