/*
 * Remembers which category editor tab the user last picked by writing its selection index, as a
 * string, under the key Editor.TabIndex in the workbench preference store whenever a tab is
 * selected.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

class CategoryTabListener implements SelectionListener {

	private CategoryEditor editor;

	CategoryTabListener(CategoryEditor editor) {
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// putValue stores the value without firing a property change event, so listeners on this
		// key are not told; the cookbook tab listener writes to the same key.
		store.putValue("Editor.TabIndex", String.valueOf(editor.tabs.getSelectionIndex()));
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
