/*
 * Resets the given shell's cursor to the platform default by passing null to setCursor when the
 * runnable is run.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.swt.widgets.Shell;

/**
 * Restores the default cursor of a shell.
 */
class ClearShellCursorRunnable implements Runnable {
	private ExportCookbookTask owner;
	private final Shell shell;
	ClearShellCursorRunnable(ExportCookbookTask owner, Shell shell) {
		this.owner = owner;
		this.shell = shell;
	}

	@Override
	public void run() {
		shell.setCursor(null);
	}
}
