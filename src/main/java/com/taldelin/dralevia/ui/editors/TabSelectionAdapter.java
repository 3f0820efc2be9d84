package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;

/***
 * Remembers the index of the last tab selected. The first selection only
 * enables this handler.
 */
class TabSelectionAdapter extends SelectionAdapter {

	/**
	 * The editor's enabled flag starts false, so the first selection event is not saved.
	 */
	TabSelectionAdapter(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/** {@inheritDoc} */
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (editor.enabled) {
			// The index is saved as a string under "Editor.TabIndex".
			IPreferenceStore store = PlatformUI.getPreferenceStore();
			store.putValue("Editor.TabIndex", String
					.valueOf(editor.tabFolder.getSelectionIndex()));
		} else {
			// The first event, likely from setting the starting tab, only switches saving on.
			editor.enabled = true;
		}
	}

}
