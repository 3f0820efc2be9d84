/*
 * Form page that holds the units master/details block; it sets the form title, font and
 * background, then has the block fill the form.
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

public class UnitsFormPage extends FormPage {

	private UnitsMasterBlock masterBlock =
		new UnitsMasterBlock(this);

	/**
	 * The dirty state comes from the details page, which save() first hands the table viewer;
	 * markDirty in the block makes the editor ask again.
	 */
	public boolean isDirty() {
		return (masterBlock.save().isDirty());
	}

	public UnitsFormPage(FormEditor editor) {
		super(editor, "units", 
				"");	
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText(LabelMessages.getMessage("units"));
		form.setFont(new Font(form.getDisplay(), ThemedFormToolkit.getTitleFont()));
		
		form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
		
		masterBlock.createContent(managedForm);
	}

	public final UnitsMasterBlock getMasterBlock() {
		return masterBlock;
	}
	
	@Override
	public String getTitle() {
		// This fixed title replaces the empty title passed to the FormPage constructor.
		return "Units Editor";
	}

}
