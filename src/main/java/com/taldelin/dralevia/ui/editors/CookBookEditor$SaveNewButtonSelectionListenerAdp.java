/*
 * Saves the cookbook through the editor's saveAsNew while the shell shows a wait cursor. The
 * finally block puts back the default cursor whether or not the save succeeds.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

public class CookBookEditor$SaveNewButtonSelectionListenerAdp extends SelectionAdapter {
	
	private CookBookEditor editor;

	public CookBookEditor$SaveNewButtonSelectionListenerAdp(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		Shell shell = editor.getSite().getShell();
		try {
			Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
			shell.setCursor(waitCursor);
			editor.saveAsNew();
		} finally {
			shell.setCursor(null);
		}
	}
}
