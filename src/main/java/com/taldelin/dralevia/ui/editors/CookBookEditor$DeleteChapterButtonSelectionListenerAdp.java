/*
 * Forwards a click on the delete-chapter button to the editor's deleteSelectedChapter and keeps no
 * state besides the editor reference.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CookBookEditor$DeleteChapterButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$DeleteChapterButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		editor.deleteSelectedChapter();
	}
}
