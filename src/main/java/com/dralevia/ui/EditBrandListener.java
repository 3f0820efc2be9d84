/*
 * Handles a selection event for editing a brand by checking the brand viewer of the given
 * BrandsMasterBlock: with nothing selected it shows an informational prompt using the block's
 * brand icon, otherwise it resets the block's details page.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * listens to when brand should be edited
 */
class EditBrandListener extends SelectionAdapter {
    private BrandsMasterBlock brandSection;

    EditBrandListener(BrandsMasterBlock brandSection) {
        this.brandSection = brandSection;
    }

    /**
     * listens to when brand should be edited
     */
    public void widgetSelected(SelectionEvent e) {
        if (brandSection.brandViewer.getSelection().isEmpty()) {
            NotificationService.getInstance().showInfo(
                    AppMessages.getMessage("wait"),
                    AppMessages.getMessage("select.brand.edit"), brandSection.brandIcon);
        } else {
            brandSection.detailsPage.reset();
        }
    }
}
