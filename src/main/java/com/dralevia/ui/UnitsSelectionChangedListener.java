package com.dralevia.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

class UnitsSelectionChangedListener implements ISelectionChangedListener {

	private final IManagedForm form;

	private final SectionPart part;

	// page is not necessary here
	private UnitsMasterBlock masterBlock;

	UnitsSelectionChangedListener(UnitsMasterBlock masterBlock,
			IManagedForm form, SectionPart part) {
		this.masterBlock = masterBlock;
		this.form = form;
		this.part = part;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		// An empty selection is swapped for the blank unit so the details page clears instead of
		// showing the previous unit.
		if (selection.isEmpty())
			selection = UnitsMasterBlock.emptySelection();
		// notify all the pages we have that the new object
		// has been selected so load appropriate details
		form.fireSelectionChanged(part, selection);

	}

}
