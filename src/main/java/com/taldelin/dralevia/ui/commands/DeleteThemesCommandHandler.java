/*
 * Opens the theme deletion dialog over the active window's shell when the command runs. The dialog
 * does the actual work, and the handler returns null.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.ThemeDeleteDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteThemesCommandHandler extends AbstractHandler {

    public DeleteThemesCommandHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // Throws ExecutionException if the event carries no active window.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        ThemeDeleteDialog dialog = new ThemeDeleteDialog(window.getShell());
        dialog.open();
        return null;
    }

}
