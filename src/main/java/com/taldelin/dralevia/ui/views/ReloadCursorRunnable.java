/*
 * Holds the active workbench shell and a wait cursor for the reload action, and runs the
 * descriptor collection on the UI thread through syncExec.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class ReloadCursorRunnable implements Runnable {
    /**
     * Looked up at construction, so an active workbench window must exist when the reload starts.
     */
    final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    ReloadAction action;

    /**
     * Constructor
     */
    ReloadCursorRunnable(ReloadAction action) {
        this.action = action;
    }

    public void run() {
        Display.getDefault().syncExec(new CollectDescriptorsRunnable(this));
    }
}
