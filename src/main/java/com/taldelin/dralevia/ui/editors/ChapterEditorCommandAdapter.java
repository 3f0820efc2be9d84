/*
 * On a widget selection, runs the command whose identifier was given at construction against the
 * chapter editor's workbench site.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChapterEditorCommandAdapter extends SelectionAdapter {
			
	/**
	 * Passed as the command identifier on every selection.
	 */
	private String title;
	private ChapterEditor editor;
			
	public ChapterEditorCommandAdapter(ChapterEditor editor, String title) {
		super();
		this.editor = editor;
		this.title = title;
	}
			
	public void widgetSelected(SelectionEvent e) {
		ActiveContentHelper.executeCommandForSite(title, editor.getSite());
	}
}
