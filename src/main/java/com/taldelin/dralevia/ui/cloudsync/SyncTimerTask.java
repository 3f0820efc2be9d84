/*
 * Timer task that drives a full cloud sync of the active account. run refreshes the account's
 * name, phone number and avatar URL from the cloud and optionally logs in again. It then takes a
 * sync lease and runs an incremental two-way sync. On success it reloads themes, may start a
 * Pinterest sync and syncs media. It always refreshes the UI afterwards. Login and sync failure
 * dialogs are pushed to the UI thread with syncExec.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.IThemeLoader;
import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncResult;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.sync.SyncKind;
import com.taldelin.dralevia.core.sync.SyncType;
import com.taldelin.dralevia.core.util.DateTimeUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.client.AccountInactiveException;
import com.taldelin.dralevia.sync.client.IncorrectPasswordException;
import com.taldelin.dralevia.sync.client.InvalidAccountSaltException;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;
import com.dralevia.ui.AppFileUtils;
import com.taldelin.dralevia.ui.editors.PinterestEditor;
import com.taldelin.dralevia.ui.support2.StartupCleaner;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Timer-scheduled cloud synchronization task and pre-refresh workflow.
 */
public final class SyncTimerTask extends TimerTask {

    /** Flag indicating whether timer should do only one run. */
    private boolean cancelOnRun = false;

    /** The timer that can be cancelled. */
    private Timer timer = null;

    /**
     * When true, run stops unless the account has auto sync on and the club membership check
     * passes.
     */
    private boolean autoSync = false;

    private boolean reportFailures = false;

    private boolean loginOnSync = false;

    /**
     * Gates only the Pinterest step after a successful sync; theme reloading does not read it.
     */
    private boolean downloadThemes = false;

    /**
     * Creates an auto sync task that logs in before syncing. Only the timer argument is used; the flags are fixed.
     * 
     * @param timer pointer to the timer to allow the task to cancel itself
     */
    public SyncTimerTask(boolean autoSync, boolean autoLogin, Timer timer, boolean showFailures) {

        // cancelOnRun false keeps this task scheduled on every timer tick. downloadThemes keeps
        // its default false, so this variant never starts a Pinterest sync.
        this.autoSync = true;
        this.cancelOnRun = false;
        this.timer = timer;
        this.reportFailures = false;
        this.loginOnSync = true;
    }

    /**
     * Creates a one-shot task; all boolean arguments are ignored. It cancels itself and its timer
     * after running, reports failures, skips the login and allows the Pinterest step.
     */
    public SyncTimerTask(boolean autoSync, Timer timer, boolean autoLogin, boolean showFailures) {

        this.cancelOnRun = true;
        this.timer = timer;
        this.autoSync = false;
        this.reportFailures = true;
        this.loginOnSync = false;
        this.downloadThemes = true;
    }

    @Override
    public final void run() {

        SyncService service = ServiceFactory.getInstance().getSyncService();
        CloudAccount account = service.findActiveCloudAccount();
        // This and the other early returns before the try skip the final cancel block.
        if (account == null) {
            return;
        }

        // Only proceed if auto sync is enabled
        if (autoSync == true && account.isAutoSync() == false) {
            return;
        }

        // If auto sync then make sure membership is active under account
        if (autoSync == true) {
            UsageMetricsService usageService = ServiceFactory.getInstance().getUsageMetricsService();
            boolean isSamplerUser = AppFileUtils.hasSamplerFile();
            // The sampler flag comes from the presence of a sampler file and is passed to the
            // membership check.
            if (!usageService.isDraleviaClubActiveMember(account, isSamplerUser)) {
                return;
            }
        }

        // Update account with first/middle/last name from the cloud
        CloudAccount accountName = service.getCloudAccountName(account);
        account.setFirstName(accountName.getFirstName());
        account.setLastName(accountName.getLastName());
        account.setMiddleName(accountName.getMiddleName());
        IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();

        // Additionally update phone number and avatar url
        String phoneNumber = service.getPhoneNumber(account);
        account.setPhoneNumber(phoneNumber);
        // The avatar URL is read from the workbench preference store and saved along with the
        // account changes.
        service.updateAccount(account, preferenceStore.getString("cloud.avatar.url"));

        if (loginOnSync == true) {
            try {
                // The login result replaces account, so the sync below uses the object the service
                // returns.
                account = service.login(account.getEmailAddress(), account.getPasswordPlainText(), account.isAutoSync());
            } catch (InvalidAccountSaltException isex) {
                // An invalid salt deletes the stored account and reopens configuration; syncExec
                // waits for that UI work, and then the run stops.
                Display.getDefault().syncExec(new ResetAccountTask(this, service));
                return;
            } catch (IncorrectPasswordException ipex) {
                Display.getDefault().syncExec(new ConfigureSyncTask(this, service));
                return;
            } catch (AccountInactiveException aiex) {

                // Ignore any inactive accounts and force a sync anyways
            } catch (DraleviaServiceException dsex) {
                // The cloud server cannot be reached or refused the login: no sync this time
                return;
            }
        }

        try {
            if (account != null) {
                // An absent or invalid lease skips the sync, but the outer finally still runs.
                SyncLease lease = service.requestSyncLease();
                if (lease != null && lease.isValid()) {
                    SyncContext context = null;
                    try {
                        SyncButtonManager.getInstance().startAnimation();
                        // The context is built for an incremental, two-way, optimized sync, and
                        // NullProgressMonitor discards progress. SyncContext.reset in the finally
                        // is paired with this call.
                        context = SyncContext.initialize(account, lease, new NullProgressMonitor(),
                                SyncType.INCREMENTAL, SyncDirection.BOTH, SyncKind.OPTIMIZED);
                        SyncResult result = service.incrementalSync(context);

                        UsageMetricsService usageService = ServiceFactory.getInstance().getUsageMetricsService();
                        SyncService service2 = ServiceFactory.getInstance().getSyncService();
                        try {
                            // The active account is looked up again here. Catching Exception keeps
                            // a logging error from skipping the result handling and the UI
                            // refresh.
                            usageService.logDailyUsage(service2.findActiveCloudAccount(), Version.getCurrentVersion(),
                                    AppFileUtils.isClubMember(), DateTimeUtil.getCurrentTimezoneOffset());
                        } catch (Exception ex) {

                            // Usage logging failures are ignored
                        }

                        if (result.isSuccess()) {
                            StartupCleaner startupCleaner = StartupCleaner.getInstance();
                            IThemeLoader themeLoader = startupCleaner.loadThemeLoader();
                            if (themeLoader != null) {
                                // Themes reload after each successful sync from the workspace's
                                // themesversion.properties whenever a theme loader is available.
                                String filename = FileSupport.getWorkspaceFileName("themesversion.properties");
                                themeLoader.loadThemes(null, filename, Version.isVersion11(), true);
                            }

                            // Pinterest sync runs only after a successful sync
                            if (downloadThemes && (PinterestEditor.editorOpen == false)) {
                                // Inside this branch downloadThemes is true, so isAutoCheck is
                                // always false and the Pinterest thread gets forceUpdate false.
                                boolean isAutoCheck = downloadThemes ? false : true;
                                PinterestSyncThread threadSync = new PinterestSyncThread(this, isAutoCheck);
                                threadSync.start();
                            }

                            // Additionally sync up/down any media
                            service.mediaBackgroundDownSync(context);
                            service.mediaBackgroundUpSync(context);

                        } else if (reportFailures) {
                            // The auto variant sets reportFailures to false, so its failures show
                            // no dialog.
                            Display.getDefault().syncExec(new SyncErrorTask(this, result));
                        }

                        // Either way refresh the UI
                        SyncUiController.getInstance().refresh(false);
                    } finally {
                        // Runs even if the sync throws, releasing the lease and stopping the
                        // animation; on a throw the UI refresh above is skipped.
                        SyncContext.reset();
                        service.releaseSyncLease(lease);
                        SyncButtonManager.getInstance().stopAnimation();
                    }
                }
            }
        } finally {
            // Only the one-shot variant cancels its timer and itself.
            if (this.cancelOnRun == true) {
                if (timer != null) {
                    timer.cancel();
                }
                this.cancel();
            }
        }
    }

}
