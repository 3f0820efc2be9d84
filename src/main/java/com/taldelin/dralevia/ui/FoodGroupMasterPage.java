/*
 * Hosts the food-group master-details block as a page of a form editor. The constructor creates
 * the block with this page, and createFormContent sets the form's title, font and background image
 * before the block fills the form. Dirty state comes from the block's details page, and
 * fireDirtyStateChanged passes changes on to the managed form.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import sandbox.CustomFormToolKit;

public class FoodGroupMasterPage extends FormPage
{
    
    public static final String ID = "Food Groups";
    
    public static final String EDITOR_NAME = "Food Groups Editor";
    
    private FoodGroupPropertiesBlock block;

    public FoodGroupMasterPage(FormEditor editor)
    {
        super(editor, ID, "");
        // The block gets this page so that it can call fireDirtyStateChanged when the details page
        // changes.
        block = new FoodGroupPropertiesBlock(this);
    }
    
    @Override
    protected void createFormContent(IManagedForm managedForm)
    {

        ScrolledForm form = managedForm.getForm();
        form.setText(Messages.getString("FoodGroupMasterPage.title"));
        form.setFont(new Font(form.getDisplay(), CustomFormToolKit.getTitleFD()));
        form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
        this.block.createContent(managedForm);
    }

	/**
	 * The page is dirty exactly when the block's details page reports unsaved edits.
	 */
	public boolean isDirty() {
		return block.getDetailsPage().isDirty();
	}
	
	public FoodGroupPropertiesBlock getMasterBlock() { return block; }
	
	public String getTitle() { return ID; }

	/**
	 * Uses the managed form, so it works only after the page's form content has been created.
	 */
	public void fireDirtyStateChanged() {
		this.getManagedForm().dirtyStateChanged();
	}
	
}
