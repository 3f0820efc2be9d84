/*
 * Routes a double click in the cookbook editor's chapter viewer to the editor's own open logic.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class CookBookDoubleClickListener implements IDoubleClickListener {

	private CookBookEditor editor;

	CookBookDoubleClickListener(CookBookEditor editor) {
		this.editor = editor;
	}

	/**
	 * Opens the selected chapter on double click.
	 */
	public void doubleClick(DoubleClickEvent event) {
		// The viewer is passed in, so the editor decides which selected item to open from that
		// viewer.
		editor.openSelectedItem(editor.chapterViewer);
	}
}
