package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IEditorPart;

/**
 * Marks the category editor dirty whenever its text is modified.
 */
class DirtyModifyListener implements ModifyListener {

	DirtyModifyListener(CategoryEditor categoryEditor) {
		super();
		editor = categoryEditor;
	}

	private CategoryEditor editor;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent modifyEvent) {
		// Every text change marks the editor dirty and notifies listeners so the save state
		// updates.
		editor.dirty = true;
		// The flag is set before the event so PROP_DIRTY listeners read the new state. SWT also
		// fires modify events for setText from code.
		editor.firePropertyChange(IEditorPart.PROP_DIRTY);
	}
}
