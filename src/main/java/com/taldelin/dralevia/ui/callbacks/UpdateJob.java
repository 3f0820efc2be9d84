/*
 * Eclipse job that runs one plugin update off the UI thread. It first removes old plugin versions
 * flagged by the previous run, recreates the update folder, downloads the config archive and
 * passes it to PluginUpdater.applyUpdate. migrationInProgress is raised for the download and apply
 * phase and cleared on every path. If applyUpdate left restartPending set, the job marks a pending
 * restart and restarts the workbench on the UI thread; it always returns OK, so failures appear
 * only in the log.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

final class UpdateJob extends Job {

    private PluginUpdater owner;

    UpdateJob(PluginUpdater owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        owner.cleanupPreviousInstall();

        // Cleared first so a restart happens only if this run sets it again.
        owner.restartPending = false;
        File update = new File(FileLocations.UPDATE_FOLDER_PATH);
        if (update.exists()) {
            FileSupport.deleteDirectory(update);
        }

        // Emptied and recreated so each run starts from a fresh update folder.
        update.mkdir();
        try {
            ApplicationWorkbenchAdvisor.migrationInProgress = true;
            ApplicationWorkbenchAdvisor.keepOldFiles = true;
            File configFile = new File(FileLocations.CONFIG_FILE_PATH);
            FileUtils.copyURLToFile(new URL(FileLocations.CONFIG_URL), configFile, 1000000, 1000000);
            owner.applyUpdate(configFile);
        } catch (IOException e) {
            // A failed download or apply cancels any restart and refreshes the listener.
            owner.restartPending = false;
            ApplicationWorkbenchAdvisor.migrationInProgress = false;
            e.printStackTrace();
            if (owner.listener != null) {
                owner.listener.refresh();
            }
        } catch (Exception e) {
            owner.restartPending = false;
            ApplicationWorkbenchAdvisor.migrationInProgress = false;
            e.printStackTrace();
            if (owner.listener != null) {
                owner.listener.refresh();
            }
        }
        ApplicationWorkbenchAdvisor.migrationInProgress = false;

        if (owner.restartPending) {
            ApplicationWorkbenchAdvisor.restartPending = true;
            Display.getDefault().syncExec(new RestartWorkbenchRunnable(this));
        }
        return Status.OK_STATUS;
    }
}
