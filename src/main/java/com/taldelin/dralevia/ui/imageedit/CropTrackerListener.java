/*
 * Lets the user drag a stippled, resizable rectangle from the point where the mouse was pressed,
 * and stores the result as the canvas crop selection. When the rectangle has a size, the canvas
 * scroll offsets at that moment go into rectOrigin, and the canvas checks them before it draws the
 * selection.
 */
package com.taldelin.dralevia.ui.imageedit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;

final class CropTrackerListener implements Listener {
	private ImageCanvas canvas;
	private final Composite parent;

	CropTrackerListener(ImageCanvas canvas, Composite parent){
		this.canvas = canvas;
		this.parent = parent;
	}

	@Override
	public final void handleEvent(Event event) {		
		final Tracker tracker = new Tracker(parent, SWT.RESIZE);
		tracker.setStippled(true);
		canvas.rect = new Rectangle(event.x, event.y, 0, 0);
		tracker.setRectangles(new Rectangle[] {canvas.rect});
		if(tracker.open()){
			canvas.rect = tracker.getRectangles()[0];	
			// A press without a drag leaves a zero-size rectangle and records no origin.
			if(canvas.rect.height==0&&canvas.rect.width==0){
				tracker.dispose();
				return;
			}
			canvas.rectOrigin.x=canvas.offsetX;
			canvas.rectOrigin.y=canvas.offsetY;
			canvas.redraw();
		}
		tracker.dispose();
	}
}
