package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Holds the shell and a cursor for DeleteRecipesTask.
 */
class DeleteActionTask implements Runnable {
	final Shell shell;
	final Cursor cursor;
	DeleteAction action;

	DeleteActionTask(DeleteAction action) {
		this.action = action;
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// Style 1 is passed as a literal; the other tasks use SWT.CURSOR_WAIT.
		this.cursor = new Cursor(this.shell.getDisplay(), 1);
	}

	public void run() {
		// getCurrent() is null off the UI thread, so run must be called on that thread.
		Display.getCurrent().syncExec(new DeleteRecipesTask(this));
	}
}
