/*
 * Shows a message naming the first element of the sample view's selection; the double-click
 * listener runs it.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class DoubleClickAction extends Action {
    private SampleView view;

    /**
     * Constructor
     */
    DoubleClickAction(final SampleView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        ISelection selection = view.viewer.getSelection();
        // With an empty selection the first element is null, and the toString call below then
        // throws a NullPointerException.
        Object obj = ((IStructuredSelection) selection).getFirstElement();
        view.showMessage("Double-click detected on " + obj.toString());
    }
}
