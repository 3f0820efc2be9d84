/*
 * On each resize, records the canvas client-area size as the view size that the image is fitted
 * into. It then recomputes the scroll bars.
 */
package com.taldelin.dralevia.ui.imageedit;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

final class ResizeListener implements Listener {
	private ImageCanvas canvas;
	private final ScrollBar horizontalBar;
	private final ScrollBar verticalBar;		 
	ResizeListener(ImageCanvas canvas,ScrollBar hbar, ScrollBar vbar){
		this.canvas=canvas;
		this.horizontalBar=hbar;
		this.verticalBar=vbar;
	}
	/**
	 * The view size is refreshed only while this is false.
	 */
	private boolean inResize = false;
	@Override
	public final void handleEvent(Event event) {
		if (!inResize) {
			canvas.viewWidth= canvas.getClientArea().width;
			canvas.viewHeight = canvas.getClientArea().height;
		}
		canvas.updateScrollBars(horizontalBar,verticalBar); 
	}

}
