/*
 * Resolves whatever input the brand viewer is given into an array of brands and stores that array
 * in the shared master block's brands field, so other code reading that field sees what the viewer
 * shows. Editor input and any unrecognised input both load the full brand list from the brand
 * service. A list input is copied into a new array.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the brands shown in the brand viewer.
 */

class BrandContentProvider implements IStructuredContentProvider {
    private BrandsMasterBlock brandSection;

    BrandContentProvider(BrandsMasterBlock brandSection) {
        this.brandSection = brandSection;
    }

    /**
     * Branch order matters: an Object[] input is returned as is and leaves brandSection.brands
     * unchanged, while every other branch replaces that field before returning it.
     */
    public Object[] getElements(Object parent) {
        if (parent instanceof BrandsFormEditorInput) {
            brandSection.page.getEditor().getEditorInput();

            brandSection.brands = BrandsFormEditorInput.loadBrandService()
                    .getContents();
            return brandSection.brands;
        } else if (parent instanceof java.util.List) {
            List<Brand> list = (List<Brand>) parent;
            brandSection.brands = list.toArray(new Brand[] {});
            return brandSection.brands;
        } else if (parent instanceof Object[]) {
            return (Object[]) parent;
        } else {
            // Otherwise return all the brands.
            brandSection.brands = new BrandsFormEditorInput("").loadBrandService()
                    .getContents();
            return brandSection.brands;
        }
    }

    public void dispose() {
    }

    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    }
}
