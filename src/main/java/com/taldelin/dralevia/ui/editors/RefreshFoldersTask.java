/*
 * Holds the active window's shell and a wait cursor for a folder refresh, and runs
 * RefreshFoldersRunnable on the UI thread when executed.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class RefreshFoldersTask implements Runnable {

	final Shell shell;
	final Cursor busyCursor;
	private RefreshFoldersListener owner;
	private final TableViewer viewer;
	private final TableViewer secondViewer;

	RefreshFoldersTask(RefreshFoldersListener owner, TableViewer viewer, TableViewer secondViewer) {
		this.owner = owner;
		this.viewer = viewer;
		this.secondViewer = secondViewer;
		// Keep a reference to the presently active shell
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The wait cursor is built on the same display as the shell it will be set on.
		this.busyCursor = new Cursor(this.shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	@Override
	public void run() {
		// syncExec makes run wait until the paste loop has finished on the UI thread.
		Display.getDefault().syncExec(new RefreshFoldersRunnable(this, viewer, secondViewer));
	}
}
