/*
 * Double-clicking an entry in the content tree applies it exactly as the OK button does, through
 * the dialog's applySelection.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class PickerDoubleClickListener implements IDoubleClickListener {
	
	private RecipeLinkDialog dialog;

	PickerDoubleClickListener(RecipeLinkDialog dialog) {
		this.dialog = dialog;
	}

	public void doubleClick(DoubleClickEvent event) {
		dialog.applySelection();
	}

}
