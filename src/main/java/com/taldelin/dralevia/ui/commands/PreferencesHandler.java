/*
 * Command handler that opens the application's preference dialog over the workbench's preference
 * pages, parented to the active window's shell when there is one.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.pref.DVOPreferenceDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class PreferencesHandler  extends AbstractHandler
{
    /**
     * Opens the preference dialog on the shell of the active workbench window.
     */
    public Object execute(ExecutionEvent event)
    {
        Shell shell = null;
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        // Without an active window the shell stays null and the dialog opens with no parent.
        if (window != null)
        {
            shell = window.getShell();
        }

        DVOPreferenceDialog pref = new DVOPreferenceDialog(shell, PlatformUI.getWorkbench()
                .getPreferenceManager());
        pref.open();
        return null;
    }
}
