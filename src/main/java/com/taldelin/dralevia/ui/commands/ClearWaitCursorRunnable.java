/*
 * Runnable that drops the shell's current cursor by setting it to null, which returns the shell to
 * its default cursor.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.swt.widgets.Shell;

/**
 * Clears the wait cursor of a shell.
 */
class ClearWaitCursorRunnable implements Runnable {
	private ExportCookbookTask owner;
	private final Shell shell;
	ClearWaitCursorRunnable(ExportCookbookTask owner, Shell shell) {
		this.owner = owner;
		this.shell = shell;
	}

	@Override
	public void run() {
		shell.setCursor(null);
	}
}
