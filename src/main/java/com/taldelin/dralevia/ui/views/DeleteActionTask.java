/*
 * Busy context for deletion: it captures the active workbench shell and a wait cursor, then runs
 * DeleteRecipesTask synchronously through the current display, and that task reads this shell,
 * cursor and action.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class DeleteActionTask implements Runnable {
	final Shell shell;
	final Cursor cursor;
	DeleteAction action;

	DeleteActionTask(DeleteAction action) {
		this.action = action;
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		this.cursor = new Cursor(this.shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	public void run() {
		Display.getCurrent().syncExec(new DeleteRecipesTask(this));
	}
}
