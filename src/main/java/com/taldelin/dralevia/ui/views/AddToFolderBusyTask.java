/*
 * Busy context for adding recipes to a folder: it captures the active workbench shell and a wait
 * cursor, then runs AddToFolderTask synchronously on the UI thread, and that task reads this
 * shell, cursor and owner.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class AddToFolderBusyTask implements Runnable {

	final Shell shell;
	final Cursor cursor;
	AddToFolderAction owner;

	AddToFolderBusyTask(AddToFolderAction owner) {
		this.owner = owner;
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		this.cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	public void run() {
		Display display = Display.getDefault();
		display.syncExec(new AddToFolderTask(this));
	}

}
