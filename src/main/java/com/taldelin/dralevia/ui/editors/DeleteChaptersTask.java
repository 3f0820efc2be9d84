package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Captures the active shell and a wait cursor, then runs the chapter delete on the UI thread.
 */
class DeleteChaptersTask implements Runnable {

	final Shell shell;
	final Cursor busyCursor;
	CookBookEditor editor;

	DeleteChaptersTask(CookBookEditor editor) {
		super();
		this.editor = editor;
		// Keep a reference to the presently active shell
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// set a busy cursor while we are waiting for the delete to finish
		this.busyCursor = new Cursor(this.shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	@Override
	public void run() {
		// syncExec blocks until the confirmation dialogs and deletes are done.
		Display.getDefault().syncExec(new DeleteChaptersRunnable( this));
	}
}
