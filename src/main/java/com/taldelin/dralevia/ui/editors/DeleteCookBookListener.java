package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete" item of the library editor's cookbook pop-up menu: deletes the selected cookbooks
 * after confirmation, with the busy cursor shown while it runs.
 */
class DeleteCookBookListener extends SelectionAdapter {

	private CookBookLibraryEditor editor;

	DeleteCookBookListener(CookBookLibraryEditor editor) {
		this.editor = editor;
	}

	/**
	 * The event object is ignored, so this listener acts the same on any control it is attached
	 * to.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs BookDeleteRunner on the UI thread under a busy indicator; it reports an empty
		// table or an empty selection itself.
		CookBookLibraryEditor.showBusyJob(editor);
	}
}
