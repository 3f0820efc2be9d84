/*
 * Second half of the background startup, queued on the UI thread by StartupThread through syncExec
 * after its optional theme update. It restores hidden themes, focuses the home page, fills in a
 * version 12 account's missing names, shows the test-drive and recovery prompts, and validates a
 * non-empty database. It then warns about old macOS, runs the cloud invitation flow and finally
 * starts email verification. The steps mirror StartupSequenceTask, but in a different order.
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

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class StartupFinishTask implements Runnable
{
    /**
     * The owning thread's controller field is reached through this reference for the theme restore
     * and for the final email check.
     */
    private StartupThread owner;

    StartupFinishTask(StartupThread owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Restore old theme visibility if we need to
        owner.controller.restoreThemes();

        // Focuses the first home page editor, if there is one, after the theme restore and before
        // any of the prompts below.
        StartupController.focusCookBookPage();

        // Fill in missing account names on version 12
        if (Version.isVersion12())
        {
            final SyncService ss = ServiceFactory.getInstance().getSyncService();
            final CloudAccount acc = ss.findActiveCloudAccount();
            // Only an active account missing a first or last name enters this branch; an account
            // with both names is left alone.
            if (acc != null
                    && (acc.getFirstName() == null
                            || acc.getLastName() == null))
            {
                final IPreferenceStore ps = PlatformUI.getPreferenceStore();
                
                // An incomplete account takes its names from the local registration when both are
                // non-empty; otherwise the user enters them in CloudAccountDialog2. A complete
                // account is updated using its cloud account name.
                if (!ss.isAccountComplete(acc))
                {
                    final Register reg = RegistrationHelper.getRegister();
                    if (reg.getFirstname() != null && !reg.getFirstname().isEmpty()
                            && reg.getLastname() != null && !reg.getLastname().isEmpty())
                    {
                        acc.setFirstName(reg.getFirstname());
                        acc.setLastName(reg.getLastname());
                        acc.setPhoneNumber(ss.getPhoneNumber(acc));
                        // The account is saved together with the "cloud.avatar.url" preference;
                        // the complete-account branch below passes the same value.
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
        
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Both conditions are needed: a diff of 0 still shows the dialog, while a negative diff
        // does not.
        if (ApplicationSupport.TEST_DRIVE_MODE && ApplicationSupport.TEST_DRIVE_DIFF >= 0)
        {
            final TestDriveDialog dialog = new TestDriveDialog(shell, ApplicationSupport.TEST_DRIVE_DIFF);
            dialog.open();
        }

        StartupController.handleRecoveryMode();

        // Validation is skipped for an empty database, which StartupThread treats instead as a
        // reason to reload themes.
        if (!ApplicationWorkbenchAdvisor.emptyDatabase)
        {
            StartupController.validateDatabase();
        }
        
        AppMaintenance.warnOldMacOs();

        // A "restore_ckn" flag suppresses every cloud prompt for this launch and is consumed, so
        // the next launch runs the flow normally.
        if (FeatureUtil.flagExists("restore_ckn"))
        {
            FeatureUtil.deleteFlag("restore_ckn");
        }
        else
        {
            final File upme = FileSupport.getWorkspaceFile("upgrademe");
            // An "upgrademe" workspace file also skips the cloud prompts, but unlike the flag it
            // is left in place.
            if (upme.exists())
            {
                // do nothing
            }
            else if (FeatureUtil.flagExists("cloudinviteflag")
                    && FeatureUtil.flagExists("cloud_force_login"))
            {
                final SyncService ss = ServiceFactory.getInstance().getSyncService();
                final CloudAccount la = ss.findActiveCloudAccount();
                // When both the invite and force-login flags exist, only a user without an active
                // account is offered account creation. The force-login flag is not cleared on this
                // path.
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
                // A logged-in user gets the invite flag set and a Pinterest import prompt instead
                // of the invitation.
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
                    // Without an account the invitation is shown. Creating "cloudinviteflag" alone
                    // never routes later launches to the branch above, so the invitation reappears
                    // on each launch until an account exists.
                    ApplicationWorkbenchAdvisor.cloudInviteShown = true;
                    if (!FeatureUtil.flagExists("cloudinviteflag"))
                    {
                        FeatureUtil.createFlag("cloudinviteflag");
                    }

                    // only show for users with no accounts
                    final SyncLease lease  = ss3.requestSyncLease();
                    
                    // A pending force-login flag first opens the login dialog and is then deleted,
                    // so it takes effect on one launch only. The yes/no invitation still follows.
                    if (FeatureUtil.flagExists("cloud_force_login"))
                    {
                        EditorManager.getInstance().showSyncDialog(DialogMode.FORCE_LOGIN, null, lease, true, null);
                        FeatureUtil.deleteFlag("cloud_force_login");
                    }

                    final int res3 = Dialogs.getInstance().showMessageBox(
                            AppMessages.getMessage("welcome.dralevia"),
                            AppMessages.getMessage("cloud.invite.msg"), SWT.YES | SWT.NO);
                    // YES opens the login dialog and NO the account-creation dialog, both using
                    // the lease requested above; any other result opens neither.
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
        owner.controller.startEmailVerification();
    }
}
