/*
 * Busy context for the refresh action: it captures the active workbench shell and a wait cursor,
 * then runs ReloadRecipesTask synchronously on the UI thread, and that task uses this shell,
 * cursor and owner.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class BusyRefreshTask implements Runnable {

	final Shell shell;
	final Cursor cursor;
	RefreshAction owner;

	BusyRefreshTask(RefreshAction owner) {
		this.owner = owner;
		shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	public void run() {
		Display display = Display.getDefault();
		display.syncExec(new ReloadRecipesTask(this));
	}

}
