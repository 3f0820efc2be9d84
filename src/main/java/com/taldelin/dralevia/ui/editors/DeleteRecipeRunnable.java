/*
 * When created, captures the workbench shell and a wait cursor; when run, executes a
 * DeleteRecipesSyncRunnable on the display thread, which reads these fields and the adapter's
 * editor to delete recipes.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Runnable that deletes the selected recipe in the Recipe viewer on the UI thread.
 */
class DeleteRecipeRunnable implements Runnable {

    final Shell shell;
    final Cursor cursor;
    
    CookBookEditor.DeleteRecipeButtonSelectionListenerAdp adapter;
    DeleteRecipeRunnable(CookBookEditor.DeleteRecipeButtonSelectionListenerAdp param0) {
        this.adapter = param0;

        // Needs an active workbench window when constructed; the shell is fixed at that moment,
        // not looked up again at run time.
        shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    }

    @Override
    public void run() {
        Display.getDefault().syncExec(new DeleteRecipesSyncRunnable(this));
    }
}
