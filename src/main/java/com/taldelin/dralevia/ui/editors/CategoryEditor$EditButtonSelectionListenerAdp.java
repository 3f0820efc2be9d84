package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CategoryEditor$EditButtonSelectionListenerAdp extends SelectionAdapter {
	private CategoryEditor editor;

	public CategoryEditor$EditButtonSelectionListenerAdp(CategoryEditor editor) {
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		// Switches the editor to its edit tab.
		editor.showEditTab();
	}
}
