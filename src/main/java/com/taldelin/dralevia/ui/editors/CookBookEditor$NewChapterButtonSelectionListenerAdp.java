/*
 * Starts a new chapter by reading the CookBook from the editor input and passing it to
 * sharedStateHolder.openEditor. The cast requires the input to be a CookBookEditorInput.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class CookBookEditor$NewChapterButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$NewChapterButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		CookBook book = ((CookBookEditorInput)editor.getEditorInput()).getCookBook();
		editor.sharedStateHolder.openEditor(book);
	}
}
