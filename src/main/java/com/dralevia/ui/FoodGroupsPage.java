/*
 * Builds the food groups form page: the constructor creates the group panel once,
 * createFormContent titles and themes the scrolled form before building that panel into it, and
 * isDirty passes on the dirty state of the panel's details page.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.Messages;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Form page of the food groups editor; its content is the GroupMasterDetailsBlock. The page id is
 * "Food Groups", which the perspective uses to activate it.
 */
public class FoodGroupsPage extends FormPage {

	private final GroupMasterDetailsBlock foodGroupsPanel;

	public FoodGroupsPage(FormEditor editor) {
		// The same string serves as the page id and as its tab title.
		super(editor, "Food Groups", "Food Groups");
		foodGroupsPanel = new GroupMasterDetailsBlock(this);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText(Messages.getString("FoodGroupMasterPage.title"));
		form.setFont(new Font(form.getDisplay(), ThemedFormToolkit.getTitleFont()));
		form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
		foodGroupsPanel.createContent(managedForm);
	}

	@Override
	public boolean isDirty() {
		FoodGroupItem item = foodGroupsPanel.getDetailsPage();
		// False while the panel has no details page, so an empty page never counts as dirty.
		return item != null && item.isDirty();
	}

	public final GroupMasterDetailsBlock getFoodGroupsPanel() {
		return foodGroupsPanel;
	}
}
