/*
 * Runnable that LayoutThread runs on the UI thread. It lays out the shell of the active workbench
 * window, but skips the layout while that shell is full screen.
 */
package com.taldelin.dralevia.ui.support2;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Task for laying out shell
 *
 */
final class ShellLayoutTask implements Runnable {
	private LayoutThread thread;
	
	ShellLayoutTask(final LayoutThread layoutThread) {
		this.thread = layoutThread;
	}

	@Override
	public final void run() {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		if (!shell.getFullScreen()) {
			shell.layout();
		}
	}
}
