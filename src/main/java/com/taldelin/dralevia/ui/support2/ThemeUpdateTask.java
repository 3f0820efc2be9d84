/*
 * UI-thread step queued by StartupController.updateThemes. It opens an "Updating Themes..."
 * progress dialog over the active window and runs ThemeLoadRunnable inside it.
 */
package com.taldelin.dralevia.ui.support2;

import com.dralevia.ui.ProgressTitleDialog;
import com.taldelin.dralevia.core.IThemeLoader;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class ThemeUpdateTask implements Runnable
{
    private StartupController owner;
    private final IThemeLoader loader;
    private final boolean forceUpdate;

    ThemeUpdateTask(StartupController owner, IThemeLoader loader, final boolean forceUpdate)
    {
        this.owner = owner;
        this.loader = loader;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void run()
    {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final ProgressMonitorDialog progressDialog = new ProgressTitleDialog(shell, "Updating Themes...");
        final IRunnableWithProgress progress = new ThemeLoadRunnable(this, loader, forceUpdate);
        try
        {
            // fork true loads the themes off the UI thread while the dialog stays responsive, and
            // cancelable false offers no cancel. Load failures arrive wrapped in
            // InvocationTargetException and are only printed, so updateThemes returns normally
            // either way.
            progressDialog.run(true, false, progress);
        }
        catch (final InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (final InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
