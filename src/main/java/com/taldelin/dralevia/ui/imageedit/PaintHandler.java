/*
 * Passes each paint event's graphics context to the canvas, which draws the image and any
 * selection.
 */
package com.taldelin.dralevia.ui.imageedit;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

final class PaintHandler implements PaintListener {
	private ImageCanvas canvas;
	PaintHandler(ImageCanvas canvas){
		this.canvas = canvas;
	}

	public final void paintControl(PaintEvent event) {		
		canvas.paintContent(event.gc);
	}
}
