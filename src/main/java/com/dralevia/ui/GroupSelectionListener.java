/*
 * Reacts to selection changes in the group tree by updating the tool buttons and then forwarding
 * the selection to the managed form, which passes it to the details part so it can pick and fill
 * the page.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Group;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

class GroupSelectionListener implements ISelectionChangedListener {
	private GroupMasterDetailsBlock block;
	private final IManagedForm form;

	private final SectionPart part;

	
	GroupSelectionListener(GroupMasterDetailsBlock block, final IManagedForm managedForm, final SectionPart sectionPart) {
		this.block = block;
		this.form = managedForm;
		this.part = sectionPart;
	}

	public void selectionChanged(SelectionChangedEvent event) {			
		IStructuredSelection structSelection = (IStructuredSelection)event.getSelection();
		// An empty selection is replaced by a selection holding a blank Group, and that
		// replacement is what the form receives; its first element is not a parent, so
		// updateButtons enables delete and both move buttons.
		if(structSelection.isEmpty()){
			Group group = new Group();
			group.setName("");
			structSelection = new StructuredSelection(group);
			block.updateButtons(structSelection);
			
		}else if(structSelection.size() >1){
			block.moveUpButton.setEnabled(false);
			block.moveDownButton.setEnabled(false);
			block.updateButtons(structSelection);
			
		}else{
			block.moveUpButton.setEnabled(true);
			block.moveDownButton.setEnabled(true);
			block.updateButtons(structSelection);
		}
		// Fired in every branch, including the one with the substituted blank group.
		form.fireSelectionChanged(part, structSelection);

	}
}
