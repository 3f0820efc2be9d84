/*
 * Prepares a drop for a ReloadAllAction by capturing the active workbench window's shell and
 * creating a wait cursor on that shell's display. When run, it hands itself to a DropProcessor
 * through syncExec on the default display, so the drop work runs on the UI thread and the caller
 * waits until it finishes.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class BusyCursorTask implements Runnable {

	final Shell shell;
	final Cursor waitCursor;
	ReloadAllAction owner;

	BusyCursorTask(ReloadAllAction owner) {
		this.owner = owner;
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		this.waitCursor = new Cursor(this.shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	@Override
	public void run() {
		// do the work
		Display.getDefault().syncExec(new DropProcessor(this));
	}
}
