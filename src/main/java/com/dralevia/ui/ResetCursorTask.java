/*
 * Clears the cursor of the given shell on the UI thread; passing null restores the default cursor
 * after the login wait.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Shell;

class ResetCursorTask implements Runnable {

	private LoginThread loginThread;
	private final Shell shell;

	ResetCursorTask(LoginThread loginThread, Shell shell) {
		this.loginThread = loginThread;
		this.shell = shell;
	}

	@Override
	public void run() {
		shell.setCursor(null);
	}

}
