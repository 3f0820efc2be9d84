/*
 * On a widget selection, moves the tree selection to the item after the folder held in the chapter
 * editor's input.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.sorting.TreeNavigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChapterEditorOpenAdapter extends SelectionAdapter {
			
	private ChapterEditor editor;
			
	ChapterEditorOpenAdapter(ChapterEditor editor) {
		super();
		this.editor = editor;
	}
			
	public void widgetSelected(SelectionEvent e) {
		// The input is read at each click, so navigation starts from the current folder.
		ChapterEditorInput input = (ChapterEditorInput) editor.getEditorInput();
		TreeNavigator.selectNext(input.getFolder(), false, null);
	}
}
