/*
 * Saves the cookbook behind a wait cursor on the editor's shell. The finally block restores the
 * default cursor even if the save throws, and then setActivePart is called with PROP_DIRTY.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class CookBookEditor$SaveButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$SaveButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent arg0) {
		Shell shell = editor.getSite().getShell();
		try {
			Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
			shell.setCursor(waitCursor);
			editor.saveCookBook();
		} finally {
			shell.setCursor(null);
		}
		// This call sits outside the try, so it is skipped when saveCookBook throws.
		editor.setActivePart(IEditorPart.PROP_DIRTY);
	}
}
