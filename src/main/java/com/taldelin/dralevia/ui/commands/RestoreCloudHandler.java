package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.RestoreProgressDialog;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler for restoring cloud.
 * 
 */
public class RestoreCloudHandler extends AbstractHandler
{
    private static boolean restoreFlag = false;
    static ILog log = PluginActivator.getDefault().getLog();

    /**
     * Restore runs only if every editor closes; if the user cancels a save prompt, nothing is
     * restored.
     */
    private static void closeEditorsThenRestore(final Shell shell)
    {
        boolean b;

        try
        {
            // Passing true lets dirty editors prompt the user to save, and a cancel returns false.
            b = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(true);

            if (!b)
            {
                return;
            }

            restoreFromCloud(shell);
        }
        catch (Exception e)
        {
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
            log.log(status);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(final ExecutionEvent event)
    {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        // if the database is not empty, ask before restoring
        if (!ApplicationWorkbenchAdvisor.emptyDatabase)
        {
            // Show warning
            int choice = NotificationService.getInstance().showMessageBox(AppMessages.getMessage("restore.title"),
                AppMessages.getMessage("restore.cloud.msg"), SWT.ICON_QUESTION | SWT.YES | SWT.NO);

            if (choice == SWT.YES)
            {
                closeEditorsThenRestore(shell);
            }
            else
            {
                return null;
            }
        }
        else
        {
            closeEditorsThenRestore(shell);
        }

        return null;
    }

    private static void restoreFromCloud(final Shell shell)
    {
        PluginActivator.getDefault().getImage("app");

        ProgressMonitorDialog dialog = new RestoreProgressDialog(shell);
        RestoreCloudTask task = new RestoreCloudTask();

        try
        {
            // Runs the task in a forked thread with cancel disabled, so this call blocks until the
            // task ends.
            dialog.run(true, false, task);

            // show the Cloud Sync dialog now
            SyncService service = ServiceFactory.getInstance().getSyncService();
            // The sync dialog opens in forced-login mode with a fresh lease after the restore task
            // finishes.
            SyncLease lease = service.requestSyncLease();

            EditorManager.getInstance().showSyncDialog(DialogMode.FORCE_LOGIN, null, lease, false, null);
        }
        catch (InvocationTargetException e)
        {
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
            log.log(status);
        }
        catch (InterruptedException e)
        {
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
            log.log(status);
        }
    }

    /**
     * Marks a cloud restore as under way and drops the cached themes version, so the themes are
     * loaded again once the restored data has arrived.
     */
    static void prepareRestore()
    {
        restoreFlag = true;
        deleteThemesVersion();
    }

    /**
     * Whether a restore from the cloud ran in this session: the first login afterwards downloads the
     * account's recipes, also on the computer that made the account's first upload.
     */
    public static boolean isRestorePending()
    {
        return restoreFlag;
    }

    // Removes the cached themes version file from the workspace.
    static void deleteThemesVersion()
    {
        File themesVersion = new File(FileLocations.WORKSPACE_FOLDER_PATH + "themesversion.properties");

        if (themesVersion.exists())
        {
            themesVersion.delete();
        }
    }
}
