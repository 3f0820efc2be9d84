package com.dralevia.ui;

import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the search text and reloads all the brands.
 */
class ReloadBrandsListener extends SelectionAdapter {
    private BrandsMasterBlock brandSection;

    ReloadBrandsListener(BrandsMasterBlock brandSection) {
        this.brandSection = brandSection;
    }

    /**
     * Empties the search text, fills the brand viewer with all brands and selects the first one.
     */
    public void widgetSelected(SelectionEvent e) {
        BrandService brandService = ServiceFactory.getInstance()
                .getBrandService();
        // The search is cleared before the input is reset, so the label provider draws plain names
        // without highlights.
        brandSection.searchText.setText("");
        brandSection.brandViewer.setInput(brandService.findAllBrands());
        brandSection.searchText.forceFocus();
        // The first brand is selected after the viewer has been refilled.
        EditorManager.getInstance().selectFirstItem(brandSection.brandViewer);
    }
}
