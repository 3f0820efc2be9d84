package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;

/**
 * Brands form editor input.
 * 
 */

public class BrandsFormEditorInput extends FormEditorInput {

    /**
     * Constructor.
     * @param name Name of the input
     */
    public BrandsFormEditorInput(final String name) {
        // The name is passed on unchanged; equality below ignores it.
        super(name);
    }

    /**
     * Loads service for the form.
     * 
     * @return The initialized brand service
     */
    public static BrandService loadBrandService() {
        BrandService service = ServiceFactory.getInstance().getBrandService();
        // Every call initialises the shared service again before returning it.
        service.initialize();
        return service;
    }

    @Override
    public boolean equals(final Object object) {
        // All brand inputs are equal regardless of name, so the workbench treats them as one
        // editor; hashCode is not overridden here to match.
        return object instanceof BrandsFormEditorInput;
    }
}
