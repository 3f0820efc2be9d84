/*
 * Sorter for the sample view that adds no ordering of its own, so the comparison inherited from
 * ViewerSorter applies.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.viewers.ViewerSorter;

class SampleViewerSorter extends ViewerSorter {
    private SampleView view;

    /**
     * Constructor
     */
    SampleViewerSorter(final SampleView view) {
        this.view = view;
    }
}
