/*
 * On a widget selection, moves the tree selection to the item before the folder held in the
 * chapter editor's input.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.sorting.TreeNavigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChapterEditorActionAdapter extends SelectionAdapter {
			
	private ChapterEditor editor;
			
	ChapterEditorActionAdapter(ChapterEditor editor) {
		super();
		this.editor = editor;
	}
			
	public void widgetSelected(SelectionEvent e) {
		// The cast requires the editor's input to be a ChapterEditorInput.
		ChapterEditorInput input = (ChapterEditorInput) editor.getEditorInput();
		TreeNavigator.selectPrevious(input.getFolder(), false, null);
	}
}
