/*
 * Sample action that shows a fixed message through the sample view when it runs.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

class SampleAction2 extends Action {
    private SampleView view;

    /**
     * Constructor
     */
    SampleAction2(final SampleView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        view.showMessage("Action 2 executed");
    }
}
