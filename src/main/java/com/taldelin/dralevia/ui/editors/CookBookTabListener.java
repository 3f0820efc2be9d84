/*
 * Saves the selected tab of the cookbook editor's tab folder in the workbench preference store
 * under the key Editor.TabIndex.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

class CookBookTabListener implements SelectionListener {

	private CookBookEditor editor;

	CookBookTabListener(CookBookEditor editor) {
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// The category editor's tab listener writes to this same key, so whichever editor last
		// changed tabs sets the stored index.
		store.putValue("Editor.TabIndex",
				String.valueOf(editor.tabFolder.getSelectionIndex()));
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// not used
	}
}
