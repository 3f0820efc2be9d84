package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows an empty brand on the current details page.
 */
class SearchSelectionListener extends SelectionAdapter {
    private BrandsMasterBlock brandSection;

    SearchSelectionListener(BrandsMasterBlock brandSection) {
        this.brandSection = brandSection;
    }

    /**
     * When nothing is selected, the block is refreshed first so that a details page is showing.
     */
    public void widgetSelected(SelectionEvent e) {
        // With no selection, the block is refreshed and the current page is read again, since the
        // refresh may change which page is showing.
        BrandDetailsPage nextPage = (BrandDetailsPage) brandSection.detailsPart.getCurrentPage();
        if (brandSection.brandViewer.getSelection().isEmpty()) {
            brandSection.refresh();
            nextPage = (BrandDetailsPage) brandSection.detailsPart.getCurrentPage();
        }
        nextPage.showBrand("", false, -1L);
    }
}
