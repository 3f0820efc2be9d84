/*
 * Keeps the cookbook editor's name and dirty state in step with edits to its name text field.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IEditorPart;

class CookBookTextListener implements ModifyListener {

	private CookBookEditor editor;

	CookBookTextListener(CookBookEditor editor) {
		this.editor = editor;
	}

	public void modifyText(ModifyEvent e) {
		// Leading and trailing spaces are dropped, so typing only spaces gives an empty name.
		editor.trimmedName = editor.nameText.getText().trim();
		editor.dirty = true;
		// Firing PROP_DIRTY makes the workbench ask the editor again whether it is dirty, so the
		// save marker updates.
		editor.firePropertyChange(IEditorPart.PROP_DIRTY);
	}
}
