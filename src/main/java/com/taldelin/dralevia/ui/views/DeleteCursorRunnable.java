/*
 * Holds the active workbench shell and a wait cursor for the view's delete action, and runs the
 * delete on the UI thread through syncExec.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class DeleteCursorRunnable implements Runnable {
    /**
     * Looked up at construction, so an active workbench window must exist when a delete starts.
     */
    final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    BookshelfView.DeleteAction action;

    DeleteCursorRunnable(BookshelfView.DeleteAction action) { this.action = action; }

    /** {@inheritDoc} */
    public void run() {
        Display.getDefault().syncExec(new DeleteRunnable(this));
    }
}
