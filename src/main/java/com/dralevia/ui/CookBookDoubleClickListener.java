/*
 * Treats a double-click on a cookbook row as pressing OK, so the picker records the first selected
 * cookbook and closes.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class CookBookDoubleClickListener implements IDoubleClickListener {

	private CookBookPickerDialog dialog;

	CookBookDoubleClickListener(final CookBookPickerDialog dialog) {
		this.dialog = dialog;
	}

	public void doubleClick(final DoubleClickEvent event) {
		dialog.okPressed();
	}
}
