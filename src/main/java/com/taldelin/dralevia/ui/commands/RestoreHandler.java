/*
 * Restores the application data from a .ckn or .ck9 backup file that the user picks in a file
 * dialog. execute chooses the file, sets the restore_ckn feature flag and calls restoreFromFile.
 * restoreFromFile asks for confirmation, checks the extension and that the file exists, closes all
 * editors and hands over to runRestore. runRestore runs a RestoreTask in a progress dialog, then
 * reads the static restoreFailed flag to choose between restarting, closing the workbench, or
 * restarting for recovery; each of these paths first calls resetAfterRestore. clearDataFolder
 * empties the data folder when a failure is recorded through prepareRecovery.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.RestoreProgressDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler for restoring a user's Cook'n data from a backup file.
 */
public class RestoreHandler extends AbstractHandler
{
    /**
     * Filter names and extensions are paired by index; the single semicolon-separated pattern
     * shows both backup types at once.
     */
    private static final String[] filterNames = new String[] { "Backup Files (*.ckn, *.ck9)" };
    private static final String[] filterExtensions = new String[] { "*.ckn;*.ck9" };
    private static final String fileSeparator = File.separator;
    
    /**
     * Package-visible static flag, written through prepareRecovery and read by runRestore after
     * the task has finished.
     */
    static boolean restoreFailed = false;
    static ILog log = PluginActivator.getDefault().getLog();

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

        final Shell shell = window.getShell();

        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setFilterNames(filterNames);
        dialog.setFilterExtensions(filterExtensions);
        dialog.setText("Restore Cook'n Data...");
        // open returns null when the dialog is cancelled, in which case nothing is restored.
        String fileName = dialog.open();

        if (fileName == null)
        {
            return null;
        }
        else
        {
            // The path is rebuilt from the filter folder and the bare file name; for example,
            // folder /home/u/backups and name a.ckn give /home/u/backups/a.ckn.
            fileName = dialog.getFileName();
            String filterPath = dialog.getFilterPath();
            String tmp = filterPath + fileSeparator + fileName;

            // The flag is created only if it is absent, so repeated restores leave the existing
            // flag in place.
            if (!FeatureUtil.flagExists("restore_ckn"))
            {
                FeatureUtil.createFlag("restore_ckn");
            }

            restoreFromFile(tmp);
            return null;
        }
    }

    /**
     * Deletes themesversion.properties from the workspace folder; if the file does not exist,
     * nothing happens.
     */
    public static void deleteThemesVersion()
    {
        File themesVersion = new File(FileLocations.WORKSPACE_FOLDER_PATH + "themesversion.properties");

        if (themesVersion.exists())
        {
            themesVersion.delete();
        }
    }

    /**
     * Can be called directly with a full path; nothing is changed before the user confirms and the
     * file passes the checks.
     */
    public static void restoreFromFile(final String restoreFile)
    {
        File tmpFile = new File(restoreFile);
        String fileName = tmpFile.getName();
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        Image img = PluginActivator.getDefault().getImage("app");
        // Any answer other than Yes, including closing the box, ends the restore without changes.
        int choice = NotificationService.getInstance().showMessageBox(AppMessages.getMessage("restore.title"), AppMessages.getMessage("restore.msg"), SWT.ICON_QUESTION | SWT.YES | SWT.NO);

        if (choice != SWT.YES)
        {
            return;
        }

        try
        {
            // The extension check ignores case, so a file named BACKUP.CK9 also passes.
            if (!fileName.toLowerCase().endsWith(".ckn") && !fileName.toLowerCase().endsWith(".ck9"))
            {
                NotificationService.getInstance().showInfo(AppMessages.getMessage("restore.failed.title"),
                    AppMessages.getMessage("restore.failed.msg"), img);
                return;
            }

            /** If file doesn't exist fail as well */
            File file = new File(restoreFile);

            if (!file.exists())
            {
                NotificationService.getInstance().showInfo(AppMessages.getMessage("restore.failed.title"),
                    AppMessages.getMessage("restore.failed.msg"), img);
                return;
            }

            // closeAllEditors(true) offers to save unsaved editors; false means the user
            // cancelled, so the restore stops before any data is touched.
            boolean b = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(true);

            if (!b)
            {
                return;
            }

            runRestore(shell, restoreFile, fileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
            log.log(status);
        }
    }

    private static void runRestore(final Shell shell, final String restoreFile, final String fileName)
    {
        Image img = PluginActivator.getDefault().getImage("app");
        ProgressMonitorDialog dialog = new RestoreProgressDialog(shell);
        RestoreTask task = new RestoreTask(restoreFile, fileName);

        try
        {
            // The task runs forked on a worker thread and cannot be cancelled; the restoreFailed
            // check below runs only after it finishes.
            dialog.run(true, false, task);

            if (!restoreFailed)
            {
                // A .ckn restore shows a success notice and restarts the workbench, while a .ck9
                // restore shows no notice and closes the workbench instead.
                if (!fileName.toLowerCase().endsWith(".ck9"))
                {
                    NotificationService.getInstance().showInfo(AppMessages.getMessage("restore.success.title"), AppMessages.getMessage("restore.success.msg"), img);
                    // The advisor's static fields are set before the workbench goes down, because
                    // restart and close both end this session.
                    ApplicationWorkbenchAdvisor.backupChoice = MessageDialog.NONE;
                    ApplicationWorkbenchAdvisor.restartPending = true;
                    resetAfterRestore();
                    PlatformUI.getWorkbench().restart();
                    return;
                }
                else
                {
                    ApplicationWorkbenchAdvisor.backupChoice = MessageDialog.NONE;
                    ApplicationWorkbenchAdvisor.restartPending = true;
                    resetAfterRestore();
                    PlatformUI.getWorkbench().close();
                }
            }
            else
            {
                // return back as fresh start
                NotificationService.getInstance().showInfo(AppMessages.getMessage("restore.failed.title"), AppMessages.getMessage("restore.recover.msg"),
                    img);
                // On the failure path, only restartPending is set; backupChoice is left as it was.
                ApplicationWorkbenchAdvisor.restartPending = true;
                resetAfterRestore();
                PlatformUI.getWorkbench().restart();
                return;
            }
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
     * Deletes migration.properties from the data folder, trying a second time if it still exists,
     * and deletes the themes version file. It then removes ten feature flags and creates the
     * wipecl flag.
     */
    public static void resetAfterRestore()
    {
        File migration = FileSupport.getDataFile("migration.properties");
        migration.delete();

        // ensure deleted
        if (migration.exists())
        {
            migration.delete();
        }

        File themesVersion = FileSupport.getWorkspaceFile("themesversion.properties");

        if (themesVersion.exists())
        {
            themesVersion.delete();
        }

        FeatureUtil.deleteFlag("zeroflag");
        FeatureUtil.deleteFlag("emptyingflag");
        FeatureUtil.deleteFlag("bookimgflag");
        FeatureUtil.deleteFlag("duplicatefoodflag");
        FeatureUtil.deleteFlag("cstat");
        FeatureUtil.deleteFlag("emptybrflag");
        FeatureUtil.deleteFlag("ivuflag");
        FeatureUtil.deleteFlag("emptyutflag");
        FeatureUtil.deleteFlag("ivbflag");
        FeatureUtil.deleteFlag("rank");

        FeatureUtil.createFlag("wipecl");
    }

    /**
     * Records the outcome of a restore that went wrong and empties the data folder of what the
     * failed extraction left, so the recovery starts from a clean folder.
     */
    static void prepareRecovery(boolean failed)
    {
        // The outcome is stored before the folder is cleared, so an IOException during the clear
        // is logged without losing the flag.
        restoreFailed = failed;
        try
        {
            clearDataFolder();
        }
        catch (IOException e)
        {
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
            log.log(status);
        }
    }

    /**
     * Deletes every entry in the data folder, removing subfolders with all their contents, while
     * keeping the folder itself; a missing folder is skipped.
     */
    public static void clearDataFolder() throws IOException
    {
        File dataFile = FileSupport.getDataFile();

        if (dataFile.exists())
        {
            for (File f : dataFile.listFiles())
            {
                if (f.isDirectory())
                {
                    FileUtils.deleteDirectory(f);
                }
                else
                {
                    f.delete();
                }
            }
        }
    }
}
