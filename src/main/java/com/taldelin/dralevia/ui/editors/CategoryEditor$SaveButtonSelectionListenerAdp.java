package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

public class CategoryEditor$SaveButtonSelectionListenerAdp extends SelectionAdapter {
	private CategoryEditor editor;

	public CategoryEditor$SaveButtonSelectionListenerAdp(CategoryEditor editor) {
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		final Shell shell = editor.getSite().getShell();
		try {
			// The wait cursor is cleared in finally so a failing save does not leave it stuck.
			shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
			editor.saveCategory();
		} finally {
			shell.setCursor(null);
		}
	}
}
