/*
 * Drives the plugin self-update. startUpdate schedules an UpdateJob, which downloads a config
 * archive and hands it to applyUpdate. applyUpdate asks the subclass for the available plugin
 * names, keeps those whose version differs from the installed bundle, downloads each into the
 * plugins folder with retries, then replaces the features folder and config.ini and marks a
 * restart as pending. UI work goes through runnables posted to the SWT display, which share the
 * package-visible dialog and restartPending fields. A flag file written on success makes
 * cleanupPreviousInstall remove older plugin versions on the next run.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.dralevia.ui.AutoUpdateDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public abstract class PluginUpdater {
    /**
     * Ids whose older copies cleanupPreviousInstall removes; both lists are walked the same way,
     * required first.
     */
    private List<String> requiredPlugins;
    private List<String> optionalPlugins;

    private String pluginsDirName = "plugins";

    /**
     * Set through MarkRestartPendingRunnable after a successful install, read by UpdateJob to
     * decide on a restart, and cleared by finishUpdate.
     */
    boolean restartPending = false;
    /**
     * Created by ShowDialogRunnable and nulled by CloseDialogRunnable on the UI thread, while the
     * download code reads it on the job thread.
     */
    AutoUpdateDialog dialog = null;

    private final String jarExtension = ".jar";

    ToolbarListener listener;

    /**
     * Set by CloseDialogRunnable whenever it closes an open dialog, after success and failure
     * alike.
     */
    public static boolean updateDone = false;

    /**
     * The listener may be null; every use in this package checks it first.
     */
    public PluginUpdater(ToolbarListener l) {
        listener = l;
        requiredPlugins = Arrays.asList("com.taldelin.dralevia.core", "com.taldelin.dralevia.fop", "com.taldelin.dralevia.lib.htmlunit", "com.taldelin.dralevia.pinterest", "com.taldelin.dralevia.ui", "com.taldelin.dralevia.word", "de.vonloesch.pdf4eclipse", "org.joda.money", "org.jpedal.pdf");
        optionalPlugins = Arrays.asList("com.taldelin.dralevia.extension", "com.taldelin.dralevia.help", "com.taldelin.dralevia.lib.common",
                "com.taldelin.dralevia.lib.datastore", "com.taldelin.dralevia.lib.http", "com.taldelin.dralevia.lib.image",
                "com.taldelin.dralevia.lib.json", "com.taldelin.dralevia.lib.spring", "com.taldelin.dralevia.lib.media",
                "com.taldelin.dralevia.lib.misc", "com.taldelin.dralevia.lib.orm", "com.taldelin.dralevia.lib.print",
                "com.taldelin.dralevia.lib.rest", "com.taldelin.dralevia.lib.social", "com.taldelin.dralevia.lib.xml", "com.taldelin.dralevia.ocr");
    }

    public final void startUpdate() {
        // The job runs off the UI thread, downloads the config archive and calls applyUpdate.
        Job job = new UpdateJob(this, "Update");
        job.schedule();
    }

    /**
     * configFile must sit in its own folder, since the finally block deletes that whole folder on
     * every exit. Failures inside are logged and end with finishUpdate(false); only an IOException
     * from that final folder deletion can leave this method.
     */
    public final void applyUpdate(File configFile) throws IOException {
        // With the display_update_progress flag, updateInProgress stays false during downloads and
        // is raised only before the features are copied.
        ApplicationWorkbenchAdvisor.updateInProgress = true;
        if (FeatureUtil.flagExists("display_update_progress")) {
            ApplicationWorkbenchAdvisor.updateInProgress = false;
        }
        boolean enoughDownloaded = false;
        String uiBundle = "";
        try {
            // The unpacked config archive must supply config.ini, which the success path copies
            // into the configuration folder.
            ContentActions.unzip(configFile.getAbsolutePath(), configFile.getParent());

            File config = new File(configFile.getParentFile().getAbsolutePath() + File.separator + "config.ini");

            List<String> pluginZips = collectPendingPlugins();
            // An empty list means nothing newer is on offer or an installed bundle is ahead of the
            // site; the temp folder is removed and the listener hidden.
            if (pluginZips.isEmpty()) {
                ApplicationWorkbenchAdvisor.updateInProgress = false;
                configFile.delete();
                FileUtils.deleteDirectory(configFile.getParentFile());
                this.finishUpdate(false);

                if (listener != null) {
                    listener.setVisible(false);
                }
                System.out.println("No plugins available.");
                return;
            } else {
                // newer plugins are on offer: the about box shows that an update is available
                ApplicationWorkbenchAdvisor.updateAvailable = true;
                if (listener != null) {
                    listener.setVisible(true);
                }
            }

            for (String name : pluginZips) {
                if (name == null || name.isEmpty()) {
                    continue;
                }

                // Remembered so the ui bundle's version can still decide the outcome after the
                // loop if nothing was downloaded.
                if (name.contains("com.taldelin.dralevia.ui")) {
                    uiBundle = name;
                }

                // Drops the .zip added by collectPendingPlugins, so foo_1.2.zip targets folder
                // foo_1.2, while foo_1.2.jar keeps its name as the target file.
                String pluginName = name;
                if (pluginName.endsWith(".zip")) {
                    pluginName = pluginName.substring(0, pluginName.length() - 4);
                }
                File file = FileSupport.getInstallationFile(pluginsDirName + File.separator + pluginName);
                // An existing target means this version is already installed; it is skipped and
                // counts neither as downloaded nor as failed.
                if (file.exists()) {
                    System.out.println(name + " is already available.");
                    System.out.println(pluginName + " is already available.");
                    continue;
                }

                String pluginId = null;
                String version = null;
                Bundle bundle;
                Version existingVersion;

                try {
                    pluginId = bundleIdOf(name);
                    version = versionOf(name);
                    bundle = Platform.getBundle(pluginId);
                    existingVersion = null;
                    if (bundle != null) {
                        existingVersion = bundle.getVersion();
                    }

                    if (name.endsWith(jarExtension)) {
                        // Only the first call opens the dialog; later calls return because dialog
                        // is already set.
                        showProgressDialog(0);

                        File fileJar = FileSupport.getTempFile(name);
                        System.out.println("Downloading " + name);
                        URL urlJar = new URL(FileLocations.PLUGINS_URL + name);

                        int tryCount = 0;
                        // A failed download ends the whole update before features or config are
                        // touched, though plugins copied earlier in this loop stay in place.
                        if (downloadWithRetry(urlJar, fileJar, tryCount)) {
                            // The jar goes to a temp file first and reaches the plugins folder
                            // only once downloadWithRetry has opened it as a zip.
                            FileUtils.copyFile(fileJar, file);
                            FileUtils.deleteQuietly(fileJar);
                            enoughDownloaded = true;
                        } else {
                            ApplicationWorkbenchAdvisor.updateInProgress = false;
                            configFile.delete();
                            FileUtils.deleteDirectory(configFile.getParentFile());
                            this.finishUpdate(false);
                            System.out.println(name + " download failed.");
                            return;
                        }
                    } else {
                        File fileZip = FileSupport.getTempFile(name);

                        showProgressDialog(0);

                        URL urlZip = new URL(FileLocations.PLUGINS_URL + name);

                        int tryCount = 0;
                        if (downloadWithRetry(urlZip, fileZip, tryCount)) {
                            if (!file.exists()) {
                                FileUtils.forceMkdir(file);
                            }

                            // Unpacks into the plugins folder, the parent of the folder just
                            // created, so entries land at the paths the archive names.
                            ContentActions.unzip(fileZip.getAbsolutePath(), file.getParent());
                            FileUtils.deleteQuietly(fileZip);
                            enoughDownloaded = true;
                        } else {
                            ApplicationWorkbenchAdvisor.updateInProgress = false;
                            configFile.delete();
                            FileUtils.deleteDirectory(configFile.getParentFile());
                            this.finishUpdate(false);
                            System.out.println(name + " download failed.");
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any other error, such as a malformed URL or a copy failure, ends the update;
                    // the finally block still removes the config folder.
                    e.printStackTrace();
                    this.finishUpdate(false);
                    return;
                }
            }

            // With no new download, a pending ui jar newer than the running ui bundle still
            // counts. Example: com.taldelin.dralevia.ui_2.1.0.jar gives 2.1.0, which compares
            // greater than a running 2.0.5, so features and config are installed.
            if (!enoughDownloaded && uiBundle != null && !uiBundle.isEmpty()) {
                try {
                    String checkThisUiVersion = uiBundle.replace("com.taldelin.dralevia.ui_", "");
                    checkThisUiVersion = checkThisUiVersion.replace(".jar", "");
                    Version uiVersion = Version.parseVersion(checkThisUiVersion);
                    if (uiVersion != null) {
                        Version uiBundleVersion = Platform.getBundle("com.taldelin.dralevia.ui").getVersion();
                        if (uiVersion.compareTo(uiBundleVersion) > 0) {
                            System.out.println("Version of 'com.taldelin.dralevia.ui' plugin is new.");
                            enoughDownloaded = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Success path: replace the features folder wholesale, copy config.ini, then mark a
            // restart pending for UpdateJob.
            if (enoughDownloaded) {
                if (FeatureUtil.flagExists("display_update_progress")) {
                    ApplicationWorkbenchAdvisor.updateInProgress = true;
                }

                System.out.println("Downloading " + FileLocations.FEATURES_URL);
                File featuresFile = new File(FileLocations.FEATURES_FILE_PATH);

                // Connect and read timeouts are both 1000000 ms, as in every download in this
                // package.
                FileUtils.copyURLToFile(new URL(FileLocations.FEATURES_URL), featuresFile, 1000000, 1000000);
                File featuresUnzipFolder = new File(configFile.getParentFile().getAbsolutePath() + File.separator + "features");
                // Unpacked inside the config folder, which the finally block deletes afterwards.
                ContentActions.unzip(featuresFile.getAbsolutePath(), featuresUnzipFolder.getAbsolutePath());
                // The installed features folder is emptied first, so only the newly downloaded
                // features remain.
                for (File f : FileSupport.getInstallationFile("features").listFiles()) {
                    try {
                        if (f.isDirectory()) {
                            FileUtils.deleteDirectory(f);
                        } else {
                            f.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.finishUpdate(false);
                        if (listener != null) {
                            listener.refresh();
                        }
                        return;
                    }
                }
                for (File f : featuresUnzipFolder.listFiles()) {
                    if (f.isDirectory()) {
                        FileUtils.copyDirectory(f, FileSupport.getInstallationFile("features" + File.separator + f.getName()));
                    } else {
                        FileUtils.copyFile(f, FileSupport.getInstallationFile("features" + File.separator + f.getName()));
                    }
                }

                FileUtils.copyFile(config, FileSupport.getInstallationFile("configuration" + File.separator + config.getName()));

                onPluginsExtracted();
                System.out.println("Extracted & moved");
                ApplicationWorkbenchAdvisor.skipMigration = true;
                ApplicationWorkbenchAdvisor.updateInProgress = false;
                ApplicationWorkbenchAdvisor.keepOldFiles = true;
                // Must run before closeDialog, because MarkRestartPendingRunnable only sets
                // restartPending while the dialog still exists.
                Display.getDefault().syncExec(new MarkRestartPendingRunnable(this));
                closeDialog();

                IPreferenceStore store = PlatformUI.getPreferenceStore();
                store.putValue(ApplicationWorkbenchAdvisor.whatsNewAlertKey, "true");

                // This flag file makes cleanupPreviousInstall delete older plugin versions when
                // the next UpdateJob starts.
                File cleanupFlag = FileSupport.getWorkspaceFile("cleanup-plugins");
                cleanupFlag.createNewFile();
                // Queued with asyncExec, so this job thread does not wait for it.
                Display.getDefault().asyncExec(new UpdateItemAdder());
                if (listener != null) {
                }
                return;
            } else {
                // Nothing new was installed: close any dialog without restarting and refresh the
                // listener.
                this.finishUpdate(false);
                ApplicationWorkbenchAdvisor.keepOldFiles = false;
                if (listener != null) {
                    listener.refresh();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finishUpdate(false);
            if (listener != null) {
                listener.refresh();
            }
        } finally {
            // Runs on every exit, early returns included, so the config archive and its folder
            // never outlive this call.
            ApplicationWorkbenchAdvisor.updateInProgress = false;
            configFile.delete();
            FileUtils.deleteDirectory(configFile.getParentFile());
        }
    }

    /**
     * Keeps each available name whose version differs from the installed bundle, or whose bundle
     * is not installed or which has no version; non-jar names get .zip appended. Unparsable
     * versions are logged and the entry is kept. Example: with ui 2.0 installed, ui_2.0.jar is
     * skipped, ui_2.1.jar kept, and ui_1.9.jar empties the list and stops the loop.
     */
    private List<String> collectPendingPlugins() {
        List<String> pendingPlugins = new ArrayList<String>();
        try {
            for (String name : listAvailablePlugins()) {
                if (name == null || name.isEmpty()) {
                    continue;
                }

                boolean skipDownloadBecauseOfEqualVersion = false;

                try {
                    String pluginId = bundleIdOf(name);
                    String version = versionOf(name);
                    Bundle bundle = Platform.getBundle(pluginId);
                    Version existingVersion = bundle == null ? null : bundle.getVersion();

                    if (bundle != null && version != null && existingVersion != null) {
                        try {
                            Version downloadedVersion = Version.parseVersion(version);
                            if (downloadedVersion != null) {
                                int result = downloadedVersion.compareTo(existingVersion);
                                // Equal versions are skipped; a newer site version falls through
                                // and is queued.
                                skipDownloadBecauseOfEqualVersion = (result == 0);

                                // One entry older than its installed bundle cancels the whole
                                // update, dropping anything already queued.
                                if (result < 0) {
                                    System.out.println("Plugin Name: " + pluginId);
                                    System.out.println("Downloaded Version: " + downloadedVersion);
                                    System.out.println("Current Version: " + existingVersion);

                                    System.out.println("Current version is newer than update site; don't update");
                                    pendingPlugins.clear();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (skipDownloadBecauseOfEqualVersion) {
                        continue;
                    }

                    if (name.endsWith(jarExtension)) {
                        pendingPlugins.add(name);
                    } else {
                        pendingPlugins.add(name + ".zip");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pendingPlugins.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pendingPlugins.clear();
        }
        return pendingPlugins;
    }

    /**
     * Example: com.taldelin.dralevia.ui_2.1.0.jar gives com.taldelin.dralevia.ui; a name without
     * an underscore is returned whole, minus any .jar.
     */
    private static String bundleIdOf(String jarOrZip) {
        String identifier = jarOrZip.replace(".jar", "");
        if (identifier.contains("_")) {
            identifier = identifier.substring(0, identifier.indexOf("_"));
        }
        return identifier;
    }

    /**
     * Example: foo_2.1.0.jar and foo_2.1.0 both give 2.1.0; with no underscore the result is null,
     * which skips the version comparison.
     */
    private static String versionOf(String jarOrZip) {
        String identifier = jarOrZip.replace(".jar", "");
        if (identifier.contains("_")) {
            return identifier.substring(identifier.indexOf("_") + 1);
        }
        return null;
    }

    /**
     * Counts on from the given tryCount, so starting at 0 allows five downloads before giving up.
     * Download exceptions are only logged; the loop ends as soon as the local file opens as a zip,
     * which jars also pass.
     */
    private boolean downloadWithRetry(URL remoteFile, File localFile, int tryCount) {
        do {
            System.out.println("Downloading " + remoteFile);

            tryCount++;
            if (tryCount > 5) {
                return false;
            }

            try {
                FileUtils.copyURLToFile(remoteFile, localFile, 1000000, 1000000);
            } catch (Exception cex) {
                cex.printStackTrace();
            }
        } while (!isValidZip(localFile));
        return true;
    }

    /**
     * Valid means Commons Compress can open the file as a zip with UTF-8 names; no entry is read.
     * A missing or unreadable file fails to open and returns false.
     */
    private static boolean isValidZip(File file) {
        boolean valid = true;
        ZipFile zip = null;
        try {
            zip = new ZipFile(file, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    valid = false;
                }
            }
        }

        return valid;
    }

    /**
     * Entry names are parsed as id_version; names not ending in .jar are fetched as the name plus
     * .zip.
     */
    protected abstract List<String> listAvailablePlugins();

    /**
     * Called after features and config are in place and before the restart is marked.
     */
    protected abstract void onPluginsExtracted();

    /**
     * Does nothing without the cleanup-plugins flag file. Any exception stops the remaining
     * removals, yet the flag is deleted regardless, so each flag triggers a single attempt.
     */
    protected final void cleanupPreviousInstall() {
        File flag = FileSupport.getWorkspaceFile("cleanup-plugins");
        if (!flag.exists()) {
            return;
        }

        try {
            for (String id : requiredPlugins) {
                System.out.println(id);
                removeOldVersions(id);
            }
            for (String id : optionalPlugins) {
                System.out.println(id);
                removeOldVersions(id);
            }
        } catch (Exception e) {
        }
        flag.delete();
    }

    /**
     * Deletes each plugins entry whose name starts with the id but does not end with the running
     * bundle's version. Example: with ui 2.1.0 running, ui_2.0.0.jar and folder ui_2.0.0 go,
     * ui_2.1.0.jar stays; ids with no installed bundle are left alone.
     */
    private static void removeOldVersions(String pluginId) {
        File pluginsDir = FileSupport.getInstallationFile("plugins");
        if (!pluginsDir.exists()) {
            return;
        }

        File[] allFiles = pluginsDir.listFiles();
        Bundle b = Platform.getBundle(pluginId);
        if (b == null) {
            return;
        }

        String newVersion = b.getVersion().toString();
        for (File f : allFiles) {
            String fileId = f.isFile() ? FilenameUtils.getBaseName(f.getName()) : f.getName();
            if (fileId.startsWith(pluginId) && !fileId.endsWith(newVersion)) {
                if (f.isFile()) {
                    FileUtils.deleteQuietly(f);
                } else {
                    try {
                        FileUtils.deleteDirectory(f);
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private void showProgressDialog(int pluginCount) {
        // With the display_update_progress flag no dialog is shown at all.
        if (FeatureUtil.flagExists("display_update_progress")) {
            return;
        }
        if (dialog != null) {
            return;
        }

        // syncExec makes the job thread wait while ShowDialogRunnable assigns dialog before
        // opening it.
        Display.getDefault().syncExec(new ShowDialogRunnable(this));
    }

    /**
     * Clears restartPending before closing the dialog, so UpdateJob will not restart afterwards;
     * with restart true the workbench is closed here instead.
     */
    public final void finishUpdate(boolean restart) {
        restartPending = false;
        closeDialog();
        if (restart) {
            ApplicationWorkbenchAdvisor.updateInProgress = false;
            closeWorkbench();
        }
    }

    private void closeDialog() {
        // Dialog and workbench belong to the UI thread, while this class runs on the job thread,
        // so every such call goes through syncExec.
        Display.getDefault().syncExec(new CloseDialogRunnable(this));
    }

    private void closeWorkbench() {
        Display.getDefault().syncExec(new CloseWorkbenchRunnable(this));
    }
}
