/*
 * Passes each double-click in the sample view's viewer to the view's double-click action, which
 * reads the viewer's selection itself instead of the event's.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class DoubleClickListener implements IDoubleClickListener {
    private SampleView view;

    /**
     * Constructor
     */
    DoubleClickListener(final SampleView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void doubleClick(final DoubleClickEvent event) {
        view.doubleClickAction.run();
    }
}
