/*
 * A form page that hosts a UnitsMasterBlock. createFormContent sets the title, font and
 * background, then has the block build its master and details parts. Dirty state is both read from
 * and reported through the block's details page.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import sandbox.CustomFormToolKit;

/**
 * Unit Master/Details Page
 */
public class UnitsMasterDetailsPage extends FormPage {

	public static final String ID = "units";

	public static final String EDITOR_NAME = "Units Editor";

	/**
	 * Created during field initialization with this page as owner, so getMasterBlock returns it
	 * even before content exists.
	 */
	private UnitsMasterBlock block = new UnitsMasterBlock(this);
	
	/**
	 * Valid only once the block has registered its details page.
	 */
	public boolean isDirty() {
		return block.getDetailsPage().isDirty();
	}
	
	public UnitsMasterDetailsPage(FormEditor editor) {
		super(editor, ID, "");
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText(Messages.getString("UnitsMasterDetailsPage.title"));
		form.setFont(new Font(form.getDisplay(), CustomFormToolKit.getTitleFD()));
		form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
		block.createContent(managedForm);
	}

	public UnitsMasterBlock getMasterBlock() {
		return block;
	}
	
	public String getTitle() {
		return EDITOR_NAME;
	}

	public void fireDirtyStateChanged() {
		getManagedForm().dirtyStateChanged();
		
	}
}
