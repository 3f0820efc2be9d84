package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

public class CategoryEditor$SaveNewButtonSelectionListenerAdp extends SelectionAdapter {
	private CategoryEditor editor;

	public CategoryEditor$SaveNewButtonSelectionListenerAdp(CategoryEditor editor) {
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		final Shell shell = editor.getSite().getShell();
		try {
			// The wait cursor is reset in finally even if applying the changes throws.
			shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
			editor.applyToActiveEditor();
		} finally {
			shell.setCursor(null);
		}
	}
}
