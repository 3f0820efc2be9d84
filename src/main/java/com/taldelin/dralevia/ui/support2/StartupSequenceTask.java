/*
 * Synchronous startup path that runs on the UI thread for StartupController.runStartupSequence. It
 * reloads themes when needed, restores hidden themes, shows the test-drive and recovery prompts,
 * and validates a non-empty database. It then warns about old macOS, completes a version 12
 * account's names, runs the cloud invitation flow and starts email verification. It covers the
 * work of StartupThread plus StartupFinishTask, without the delay, the loader step or the home
 * page focus, and it validates the database before fixing the account.
 */
package com.taldelin.dralevia.ui.support2;

import com.dralevia.ui.CloudAccountDialog2;
import com.dralevia.ui.CreateAccountDialog2;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.PinterestImportController;
import com.dralevia.ui.RegistrationHelper;
import com.dralevia.ui.TestDriveDialog;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.ApplicationSupport;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.model.Register;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class StartupSequenceTask implements Runnable
{
    private StartupController controller;

    StartupSequenceTask(StartupController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        // True for an empty database, or when the extension bundle's version differs, ignoring
        // case, from the trimmed "version" property of themesversion.properties. For example,
        // bundle 13.0.2 against a stored 13.0.1 triggers a reload, while 13.0.1 against " 13.0.1 "
        // does not.
        final boolean updateTheme = ApplicationWorkbenchAdvisor.emptyDatabase
                || !Platform.getBundle("com.taldelin.dralevia.extension").getVersion().toString().equalsIgnoreCase(
                        FileSupport.readProperties(new File(FileSupport.getWorkspaceFileName(
                                "themesversion.properties"))).getProperty("version", "").trim());
        if (updateTheme)
        {
            // This call is made on the UI thread, so the syncExec inside updateThemes runs
            // ThemeUpdateTask immediately instead of queueing it.
            controller.updateThemes(true, false);
        }
        
        // Restore old theme visibility if we need to
        controller.restoreThemes();

        final Shell shell2 = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The test-drive dialog needs both test-drive mode and a diff of zero or more.
        if (ApplicationSupport.TEST_DRIVE_MODE && ApplicationSupport.TEST_DRIVE_DIFF >= 0)
        {
            final TestDriveDialog dialog = new TestDriveDialog(shell2, ApplicationSupport.TEST_DRIVE_DIFF);
            dialog.open();
        }

        StartupController.handleRecoveryMode();

        // An empty database is not validated; it has already forced the theme reload above.
        if (!ApplicationWorkbenchAdvisor.emptyDatabase)
        {
            StartupController.validateDatabase();
        }
        
        AppMaintenance.warnOldMacOs();

        if (Version.isVersion12())
        {
            final SyncService ss = ServiceFactory.getInstance().getSyncService();
            final CloudAccount acc = ss.findActiveCloudAccount();
            // Entered only for an active account that lacks a first or last name.
            if (acc != null
                    && (acc.getFirstName() == null
                            || acc.getLastName() == null))
            {
                final IPreferenceStore ps = PlatformUI.getPreferenceStore();
                
                // When the service reports the account as incomplete, the registration names are
                // used if both are present and non-empty; otherwise CloudAccountDialog2 asks the
                // user for them.
                if (!ss.isAccountComplete(acc))
                {
                    final Register reg = RegistrationHelper.getRegister();
                    if (reg.getFirstname() != null && !reg.getFirstname().isEmpty()
                            && reg.getLastname() != null && !reg.getLastname().isEmpty())
                    {
                        acc.setFirstName(reg.getFirstname());
                        acc.setLastName(reg.getLastname());
                        // The phone number is fetched from the service before the account is saved
                        // with the avatar URL preference.
                        acc.setPhoneNumber(ss.getPhoneNumber(acc));
                        ss.updateAccount(acc, ps.getString("cloud.avatar.url"));
                    }
                    else
                    {
                        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                        final CloudAccountDialog2 cad = new CloudAccountDialog2(shell, acc);
                        cad.open();
                    }
                }
                else
                {
                    // account is complete, update the existing CloudAccount
                    ss.updateAccount(ss.getCloudAccountName(acc),
                            ps.getString("cloud.avatar.url"));
                }
            }
        }

        // Consuming "restore_ckn" skips all cloud prompts once; the flag is gone on the following
        // launch.
        if (FeatureUtil.flagExists("restore_ckn"))
        {
            FeatureUtil.deleteFlag("restore_ckn");
        }
        else
        {
            final File upme = FileSupport.getWorkspaceFile("upgrademe");
            // An existing "upgrademe" file skips the prompts and is not deleted here.
            if (upme.exists())
            {
                // do nothing
            }
            else if (FeatureUtil.flagExists("cloudinviteflag")
                    && FeatureUtil.flagExists("cloud_force_login"))
            {
                final SyncService ss = ServiceFactory.getInstance().getSyncService();
                final CloudAccount la = ss.findActiveCloudAccount();
                // When both the invite and force-login flags exist, a user without an account gets
                // the create-account dialog, and the force-login flag remains set.
                if (la == null)
                {
                    final Shell shell4 = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                    final CreateAccountDialog2 createAccountDialog = new CreateAccountDialog2(shell4);
                    createAccountDialog.open();
                }
            }
            else
            {
                // check if user is already logged in
                final SyncService ss3 = ServiceFactory.getInstance().getSyncService();
                final CloudAccount la3 = ss3.findActiveCloudAccount();
                // A logged-in user skips the invitation: the invite flag is created if missing and
                // the Pinterest import prompt is shown.
                if (la3 != null)
                {
                    if (!FeatureUtil.flagExists("cloudinviteflag"))
                    {
                        FeatureUtil.createFlag("cloudinviteflag");
                    }
                    PinterestImportController.getInstance();
                    PinterestImportController.promptPinterestImport(false);
                }
                else
                {
                    // Marks the invitation as shown for the advisor. The invite flag alone does
                    // not keep the next launch out of this branch, so users without accounts see
                    // the invitation every time unless the force-login flag routes them to the
                    // branch above.
                    ApplicationWorkbenchAdvisor.cloudInviteShown = true;
                    if (!FeatureUtil.flagExists("cloudinviteflag"))
                    {
                        FeatureUtil.createFlag("cloudinviteflag");
                    }

                    // only show for users with no accounts
                    final SyncLease lease  = ss3.requestSyncLease();
                    
                    // The force-login dialog appears before the invitation, and its flag is then
                    // removed, so it shows on one launch only.
                    if (FeatureUtil.flagExists("cloud_force_login"))
                    {
                        EditorManager.getInstance().showSyncDialog(DialogMode.FORCE_LOGIN, null, lease, true, null);
                        FeatureUtil.deleteFlag("cloud_force_login");
                    }

                    final int res3 = Dialogs.getInstance().showMessageBox(
                            AppMessages.getMessage("welcome.dralevia"),
                            AppMessages.getMessage("cloud.invite.msg"), SWT.YES | SWT.NO);
                    // Both follow-up dialogs share the single lease requested before the
                    // force-login check; a result other than YES or NO opens nothing.
                    if (res3 == SWT.YES)
                    {
                        EditorManager.getInstance().showSyncDialog(DialogMode.FORCE_LOGIN, null, lease, true, null);
                    }
                    else if (res3 == SWT.NO)
                    {
                        EditorManager.getInstance().showSyncDialog(DialogMode.CREATE, null, lease, true, null);
                    }
                }
            }
        }

        // start a background thread to verify email address
        controller.startEmailVerification();
    }
}
