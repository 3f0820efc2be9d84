/*
 * Form editor page titled "Brands" whose content is built by a master block that is created with a
 * reference to this page. createFormContent sets the localized title, the title font and the
 * background image on the scrolled form, and only then hands the managed form to the block. The
 * page reports itself dirty only when the block's details page is dirty.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * brand form page
 */
public class BrandsFormPage extends FormPage {
    private BrandsMasterBlock brandPart = new BrandsMasterBlock(this);

    public boolean isDirty() {
        // Dirty state depends only on the details page and is not tracked separately by this page.
        return brandPart.getDetailsPage().isDirty();
    }

    /**
     * brand form page
     */
    public BrandsFormPage(FormEditor editor) {
        // The page id is "Brands" and the tab title passed here is empty. getTitle always returns
        // "Brands".
        super(editor, "Brands", "");
    }

    /**
     * title, font, background and brand content
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        String t = LabelMessages.getMessage("brand.information");
        ScrolledForm form = managedForm.getForm();
        form.setText(t);
        // A new Font is created each time this method runs.
        form.setFont(new Font(form.getDisplay(), ThemedFormToolkit.getTitleFont()));
        form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
        brandPart.createContent(managedForm);
    }

    /**
     * return master part of brand form
     */
    public final BrandsMasterBlock getBrandPart() {
        return brandPart;
    }

    /**
     * return Brands
     */
    public String getTitle() {
        return "Brands";
    }
}
