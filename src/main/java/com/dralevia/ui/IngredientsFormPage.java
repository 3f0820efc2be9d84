/*
 * Form page that hosts the ingredients master/details block. The constructor creates an
 * IngredientsMasterBlock bound to this page, and createFormContent styles the form before passing
 * the managed form to that block. Dirty state comes from the block's details page, and the
 * part-listener callbacks do nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class IngredientsFormPage extends FormPage implements IPartListener2 {
	
	private IngredientsMasterBlock controller;
	
	public IngredientsFormPage(final FormEditor ed) {
		// Registers the page id "Ingredients" with an empty tab title.
		super(ed, "Ingredients", "");
		controller = new IngredientsMasterBlock(this);
	}
	
	protected void createFormContent(final IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		form.setText(LabelMessages.getMessage("ingredient.information"));
	    // The title font and background image are applied before createContent fills the form
	    // body.
	    form.setFont(new Font(form.getDisplay(), ThemedFormToolkit.getTitleFont()));
		final Image stageBgImage = PluginActivator.getDefault().getImage("formBg");
		form.setBackgroundImage(stageBgImage);
		controller.createContent(managedForm);
	}

	public final IngredientsMasterBlock getController() {
		return controller;
	}
	
	public boolean isDirty() {
		// Delegates to the details page, so the editor's dirty flag reflects its unsaved edits.
		return controller.getDetailsPage().isDirty();
	}
	
	public void partActivated(final IWorkbenchPartReference partRef) {	
		
	}
	
	public void partBroughtToTop(final IWorkbenchPartReference partRef) {
		
	}
	
	public void partClosed(final IWorkbenchPartReference partRef) {
		
	}
	
	public void partDeactivated(final IWorkbenchPartReference partRef) {
		
	}
	
	public void partHidden(final IWorkbenchPartReference partRef) {
		
	}
	
	public void partInputChanged(final IWorkbenchPartReference partRef) {
		
	}
	
	public void partOpened(final IWorkbenchPartReference partRef) {
		
	}
	
	public void partVisible(final IWorkbenchPartReference partRef) {
		
	}
	
	public String getTitle() {

		// Always returns "Foods", whatever id or title was given to the superclass.
		return "Foods";
	}

	public void setPartName(final String partName) {
		super.setPartName(partName);
	}
}
