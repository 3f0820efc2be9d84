/*
 * Forwards a double-click in the folder tree to the picker's OK handling, which accepts a selected
 * folder and closes, or shows a prompt and keeps the dialog open.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class FolderDoubleClickListener implements IDoubleClickListener {

	private FolderPickerDialog dialog;

	/**
	 * Default API.
	 * @param dialog
	 */
	FolderDoubleClickListener(final FolderPickerDialog dialog) {
		this.dialog = dialog;
	}

	/** {@inheritDoc}. */
	public void doubleClick(final DoubleClickEvent event) {
		dialog.okPressed();
	}
}
