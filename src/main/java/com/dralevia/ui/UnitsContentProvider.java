/*
 * Supplies the unit rows for the master block's table from whatever input the viewer was given.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.ui.editors.UnitsEditorInput;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class UnitsContentProvider implements IStructuredContentProvider {

	private UnitsMasterBlock masterBlock;

	UnitsContentProvider(UnitsMasterBlock masterBlock) {
		this.masterBlock = masterBlock;
	}

	public Object[] getElements(Object inputElement) {
		// hand over the updated collection of units to the viewer
		if (inputElement instanceof UnitsEditorInput) {
			// The passed element itself is not used; the units come from the input of the editor
			// that owns the form page.
			UnitsEditorInput input = (UnitsEditorInput) (masterBlock.formPage
					.getEditor().getEditorInput());

			return input.getModel().getUnits();
		}
		if (inputElement instanceof List) {
			return ((List<Unit>) inputElement).toArray(new Unit[] {});
		}
		// Any other input, such as the plain Object used to reset the table, yields the units of a
		// newly built UnitsEditorInput.
		UnitsEditorInput unitsEditorInput = new UnitsEditorInput("");
		return unitsEditorInput.getModel().getUnits();

	}

	public void dispose() {

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
