/*
 * Keeps a scrolled area's minimum size in step with its contents. On each resize it lays out the
 * contents, measures their height at the current client width, and sets that as the minimum height
 * with a fixed minimum width of 400.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class ScrolledResizeListener extends ControlAdapter {
    private AboutDialog parent;

    /**
     * A one-element array shared with the code that builds the listener, so the in-progress flag
     * can be changed in place.
     */
    private final boolean[] resizing;
    private final Composite contents;
    private final ScrolledComposite scrolled;

    ScrolledResizeListener(AboutDialog parent, boolean[] resizing, Composite contents, ScrolledComposite scrolled) {
        this.parent = parent;
        this.resizing = resizing;
        this.contents = contents;
        this.scrolled = scrolled;
    }

    @Override
    public void controlResized(ControlEvent event) {
        // layout() can raise further resize events; the flag makes any nested call return at once
        // instead of recursing.
        if (resizing[0]) {
            return;
        }
        resizing[0] = true;
        contents.layout(true);
        int width = contents.getClientArea().width;
        // Passing the width and SWT.DEFAULT wraps the contents to that width and measures height
        // alone. Contents 600 pixels tall in a 300 pixel area therefore give a minimum height of
        // 600, and the area scrolls vertically.
        final Point point = contents.computeSize(width, SWT.DEFAULT);
        scrolled.setMinSize(400, point.y);
        resizing[0] = false;
    }
}
