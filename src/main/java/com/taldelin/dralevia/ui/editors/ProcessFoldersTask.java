/*
 * Holds the active window's shell and a wait cursor for a folder delete, and runs
 * ProcessFoldersRunnable on the UI thread when executed.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class ProcessFoldersTask implements Runnable {

	final Shell shell;
	final Cursor busyCursor;
	private ProcessFoldersListener task;
	private final TableViewer viewer;
	private final TableViewer secondViewer;

	ProcessFoldersTask(ProcessFoldersListener task, TableViewer viewer, TableViewer secondViewer) {
		super();
		this.task = task;
		this.viewer = viewer;
		this.secondViewer = secondViewer;
		// Keep a reference to the presently active shell
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The cursor is made on the shell's display so the runnable can set it on that shell.
		this.busyCursor = new Cursor(this.shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	@Override
	public void run() {
		// syncExec blocks until the runnable has finished on the UI thread.
		Display.getDefault().syncExec(new ProcessFoldersRunnable( this, viewer, secondViewer));
	}
}
