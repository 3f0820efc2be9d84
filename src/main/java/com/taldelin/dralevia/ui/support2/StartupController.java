/*
 * Lazily created singleton that drives first-launch work. startBackgroundTasks starts a
 * StartupThread, which waits, runs loader cleanup, may update themes and then finishes on the UI
 * thread through StartupFinishTask. runStartupSequence does comparable work in one synchronous
 * pass through StartupSequenceTask. Several one-time steps are guarded by flag files: each step
 * checks its flag first and writes it only after the work, so a step that throws before that point
 * runs again on the next launch. Background threads return to the UI thread with Display.syncExec,
 * which blocks the caller until the runnable finishes.
 */
package com.taldelin.dralevia.ui.support2;

import com.dralevia.ui.Dialogs;
import com.dralevia.ui.EmailVerifyDialog;
import com.dralevia.ui.HomePage;
import com.dralevia.ui.ProgressTitleDialog;
import com.taldelin.dralevia.core.IThemeLoader;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.TemplateSupport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handles on-initial-startup behavior for DraleviaX.
 */
public final class StartupController
{
    private static StartupController instance = null;
    
    private StartupController()
    {
    }

    public static StartupController getInstance()
    {
        if (instance == null)
        {
            instance = new StartupController();
        }
        
        return instance;
    }

    /**
     * Update DraleviaX themes.
     * @param ih whether to export the default homepage files first
     * @param forceUpdate passed on to the theme loader
     */
    public final void updateThemes(boolean ih, final boolean forceUpdate)
    {
        // The getInstance result is discarded and the loader comes from the static
        // loadThemeLoader. A null loader ends the method with nothing exported or loaded.
        StartupCleaner.getInstance();
        final IThemeLoader loader;
        if ((loader = StartupCleaner.loadThemeLoader()) == null) {
            return;
        }

        // When ih is true, the default homepage files are exported into the content directory
        // before the themes load; the directory is created first if it is absent.
        if (ih)
        {
            final File contentFile = FileSupport.getContentFile();
            FileSupport.createDirectoryIfNotExists(contentFile);
            loader.exportDefaultHomepageFiles(contentFile);
        }
        
        // syncExec blocks until ThemeUpdateTask's progress dialog has closed, so a caller on
        // StartupThread resumes only after the themes have loaded. Called from the UI thread, it
        // runs at once.
        Display.getDefault().syncExec(new ThemeUpdateTask(this, loader, forceUpdate));
    }

    /**
     * Display an upgrade to premium dialog.
     */
    public static void showUpgradeDialog()
    {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final Image img = PluginActivator.getDefault().getImage("app");
        final MessageDialog d = new MessageDialog(shell, "Upgrade to Premium", img,
                "You have reached the recipe entry limit. Upgrade to Premium to add an unlimited"
                + " number of recipes!",
                MessageDialog.QUESTION,
                new String[]{"&Upgrade Now", "Upgrade &Later"}, 0);
        // open returns the index of the pressed button: 0 for Upgrade Now and 1 for Upgrade Later.
        // Any result other than 0 opens no page.
        final int r = d.open();
        if (r == 0) {
            // A null or empty partner id falls back to a fixed campaign code; otherwise the id
            // itself becomes the CID parameter of the same upgrade page.
            if (TemplateSupport.partnerId == null || TemplateSupport.partnerId.isEmpty()) {
                EditorManager.getInstance().findOrOpenBrowserPage(
                        "http://www.shop.example/browser-upgrade12.html?CID=startpage-trial-12-ftl");
            } else {
                EditorManager.getInstance().findOrOpenBrowserPage(
                        "http://www.shop.example/browser-upgrade12.html?CID=" + TemplateSupport.partnerId);
            }
        }
    }

    /**
     * Start all of Cook'n's background tasks.
     */
    public final void startBackgroundTasks()
    {
        SessionDoneListener loader = null;
        // The loader is created only when neither the "debug" nor the "display_update_progress"
        // flag exists. In either case StartupThread receives null and goes on to the theme check
        // and StartupFinishTask.
        if (!FeatureUtil.flagExists("debug"))
        {
            if (!FeatureUtil.flagExists("display_update_progress"))
            {
                loader = new SessionDoneListener();
            }
        }

        // A non-null loader makes StartupThread stop right after loader cleanup, which skips its
        // theme update and StartupFinishTask.
        final Thread backgroundThread = new StartupThread(this, loader);
        backgroundThread.start();

        // Maintenance is called right after start without waiting, so it runs alongside the
        // startup thread.
        AppMaintenance.runAsyncMaintenance();
    }

    /**
     * Run the startup sequence on the UI thread.
     */
    public final void runStartupSequence()
    {
        // Blocks the caller until the whole StartupSequenceTask, including its dialogs, has run on
        // the UI thread.
        Display.getDefault().syncExec(new StartupSequenceTask(this));
    }
    
    /**
     * Transfer keyboard focus to the first Cook'n page.
     */
    public static void focusCookBookPage()
    {
        // Get the active page
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final IWorkbenchPage page = window.getActivePage();
        
        // Find the first CookBookEditor showing the home page
        final IEditorReference[] refs = page.getEditorReferences();
        for (final IEditorReference ref : refs)
        {
            // With false, editors that were never restored return null and are skipped rather than
            // loaded.
            final IEditorPart editor = ref.getEditor(false);
            // Only the first editor whose active page is a HomePage is activated and has its
            // browser focused. If no editor matches, focus stays where it was.
            if (editor instanceof AbstractCookBookEditor
                    && ((AbstractCookBookEditor) editor).getActivePageInstance() != null
                    && ((AbstractCookBookEditor) editor).getActivePageInstance() instanceof HomePage)
            {
                page.activate(editor);
                final HomePage hp = (HomePage) ((AbstractCookBookEditor) editor).getActivePageInstance();
                hp.getBrowser().setFocus();
                return;
            }
        }
    }
    
    /**
     * Check if the user has old theme visibility data, and restore it based on the live
     * DraleviaCloud cookbooks if needed.
     */
    public final void restoreThemes()
    {
        // ThemeRestoreTask writes "themeR" only at the end of a full pass, so the restore happens
        // once. If it fails partway, the flag stays absent and the next call tries again.
        if (FeatureUtil.flagExists("themeR"))
        {
            return;
        }

        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final ProgressMonitorDialog progressDialog = new ProgressTitleDialog(shell,
                AppMessages.getMessage("restore.theme.title"));
        final IRunnableWithProgress progress = new ThemeRestoreTask(this);
        try
        {
            // fork true runs the task on a separate thread while the dialog keeps the UI
            // responsive, and cancelable false offers no cancel button. Failures are only printed
            // and never rethrown.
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

    /**
     * Apply the grape_sorbet preset once on version 12.
     */
    public static void importGrapeSorbetTheme()
    {
        // Both checks must pass: the product is version 12 and there is no "gr_so_reset" flag. The
        // flag is written after the preset loads, so later launches skip this step.
        if (!Version.isVersion12())
        {
            return;
        }
        
        if (FeatureUtil.flagExists("gr_so_reset"))
        {
            return;
        }
        
        final String preset = "grape_sorbet.epf";
        PerspectiveManager.loadThemePreset(preset, null);
        FeatureUtil.createFlag("gr_so_reset");
    }
    
    /**
     * Run a check on the DraleviaX database with a progress dialog.
     */
    public static void validateDatabase()
    {
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active window there is no shell for the progress dialog, so validation is
        // skipped.
        if (window == null)
        {
            return;
        }
        
        final Shell shell = window.getShell();
        final ProgressMonitorDialog progressDialog = new ProgressTitleDialog(shell, "Validating Database...");
        // DatabaseValidationTask stores the validator's result in
        // ApplicationWorkbenchAdvisor.showWelcomePage.
        final IRunnableWithProgress progress = new DatabaseValidationTask();
        try
        {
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

    /**
     * Apply the dralevia_x3 preset once on version 13.
     */
    public static void importDraleviaX3Theme()
    {
        // Runs only on version 13, and only until the "dralevia_x3_reset" flag is written.
        if (!Version.isVersion13())
        {
            return;
        }
        
        if (FeatureUtil.flagExists("dralevia_x3_reset"))
        {
            return;
        }
        
        final String preset = "dralevia_x3.epf";
        PerspectiveManager.loadThemePreset(preset, "v13/");
        // This follows the same once-only pattern as the grape_sorbet preset, but the preset is
        // loaded from the "v13/" folder.
        FeatureUtil.createFlag("dralevia_x3_reset");
    }
    
    /**
     * Start a background thread to verify email addresses for DraleviaCloud.
     */
    public final void startEmailVerification()
    {
        // attempt to verify email
        final SyncService ss = ServiceFactory.getInstance().getSyncService();
        final CloudAccount ca = ss.findActiveCloudAccount();
        // With no active cloud account there is nothing to verify, so no thread is started.
        if (ca == null)
        {
            return;
        }
        
        final Thread thread = new CloudVerifyThread(this, ca);
        thread.start();
    }      
    
    /**
     * Handle DraleviaX's recovery mode.
     */
    public static void handleRecoveryMode()
    {
        final File restoreMe = FileSupport.getWorkspaceFile("recovery-mode");
        // The "recovery-mode" workspace file is the only trigger; without it the method returns
        // before any dialog opens.
        if (!restoreMe.exists())
        {
            return;
        }
        
        // Button 0 restores from a backup file and button 1 from the cloud; index 1 is the default
        // button.
        final int r = Dialogs.getInstance().showDialogWithDefault(AppMessages.getMessage("recovery.mode.title"),
                AppMessages.getMessage("recovery.mode.msg"), null,
                new String[] { ButtonMessages.getMessage("restore.backup.file"),
                        ButtonMessages.getMessage("restore.from.cloud") },
                1);
        // The marker is deleted whatever the user chose, so each marker file produces the prompt
        // at most once.
        restoreMe.delete();
        // Any result other than 0 or 1, such as a dismissed dialog, runs no command, even though
        // the marker is already gone.
        if (r == 0)
        {
            ActiveContentHelper.executeCommandForWindow("com.taldelin.dralevia.ui.commands.restoreFileCommand",
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        }
        else if (r == 1)
        {
            ActiveContentHelper.executeCommandForWindow("com.taldelin.dralevia.ui.commands.restoreCloudCommand",
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        }
    }

    /**
     * Show the email verification dialog for the active DraleviaCloud account.
     */
    final void showEmailVerifyDialog()
    {
        final SyncService ss = ServiceFactory.getInstance().getSyncService();
        // Looks up the active account again rather than taking one from a caller, and the dialog
        // receives whatever this lookup returns.
        final CloudAccount account = ss.findActiveCloudAccount();
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final EmailVerifyDialog dialog = new EmailVerifyDialog(shell, account);
        dialog.open();
    }
    
    static
    {
        new SimpleDateFormat("yyyy-MM-dd");
    }
}
