/*
 * Passes brand-list selection changes on to the managed form, tagged with the list's section part,
 * so the details part can show the selected brand.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

class BrandSelectionListener implements ISelectionChangedListener {

	private BrandsMasterBlock masterBlock;
	private final IManagedForm managedForm;
	private final SectionPart rowsPart;

	BrandSelectionListener(BrandsMasterBlock masterBlock, IManagedForm managedForm, SectionPart rowsPart) {
		this.masterBlock = masterBlock;
		this.managedForm = managedForm;
		this.rowsPart = rowsPart;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection sel = event.getSelection();
		// An empty selection is replaced by one holding a new blank Brand, so the details part
		// still gets a Brand element, the type its page is registered for.
		if (sel.isEmpty()) {
			sel = BrandsMasterBlock.emptySelection();
		}
		managedForm.fireSelectionChanged(rowsPart, sel);
	}
}
