/*
 * Form page that hosts a BrandsMasterBlock; the block is created along with the page and receives
 * the page itself. createFormContent sets the title, font and background, then asks the block to
 * build its content. Dirty state is delegated to the block's details page, which exists only after
 * the block's registerPages has run.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import sandbox.CustomFormToolKit;

public class BrandsMasterDetailsPage extends FormPage {
	private BrandsMasterBlock block = new BrandsMasterBlock(this);
	public static final String ID = "Brands";
	public static final String EDITOR_NAME = "Brands Editor";
	
   public boolean isDirty() {
      //dirty state comes from the details page
      return block.getDetailsPage().isDirty();
   }
   public BrandsMasterDetailsPage(FormEditor editor) {
		super(editor, ID , "");
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText(Messages.getString("BrandMasterPage.title"));
		form.setFont(new Font(form.getDisplay(),CustomFormToolKit.getTitleFD()));
		form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
		block.createContent(managedForm);
	}

	public BrandsMasterBlock getMasterBlock() {
		return block;
	}

	public String getTitle() {
		return "Brands";
	}

	/**
	 * Called by the master block to make the managed form re-query isDirty.
	 */
	public void fireDirtyStateChanged() {
		this.getManagedForm().dirtyStateChanged();
	}

}
