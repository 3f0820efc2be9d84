/*
 * Background thread for the full-install update. It downloads the update archive, unpacks it into
 * a folder beside the installation, carries over the existing .ini file, and writes the
 * installation file name into DraleviaUpdate.txt. It then copies the platform updater out of the
 * ui bundle, stores a launch command in ApplicationWorkbenchAdvisor.restartCommand and closes the
 * workbench. A failure, or a bundle without the updater, is logged or returns early and leaves the
 * workbench open.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

final class UpdateDownloadThread extends Thread {
	@Override
	public final void run() {
		File update = new File(FileLocations.UPDATE_FOLDER_PATH);
		if (!update.exists()) {
			update.mkdir();
		}

		File updateFile;
		try {
			ApplicationWorkbenchAdvisor.keepOldFiles = true;

			updateFile = new File(FileLocations.UPDATE_ZIP_FILE_PATH);
			FileUtils.copyURLToFile(new URL(FileLocations.UPDATE_ZIP_URL), updateFile, 1000000, 1000000);
			// updateInProgress covers only the staging steps, from after the download until the
			// bundle lookup.
			ApplicationWorkbenchAdvisor.updateInProgress = true;

			File updateFolder = new File(FileSupport.getInstallationFile().getParentFile(), "DraleviaUpdate");
			try {
				ContentActions.unzip(FileLocations.UPDATE_ZIP_FILE_PATH, updateFolder.getAbsolutePath());

				// On macOS the unpacked application's executable is made runnable when it exists.
				if (PlatformSupport.isMac()) {
					String path = updateFolder + "/Cook'n.app/Contents/MacOs/Cook'n";
					File exePath = new File(path);
					System.out.println("Exe path: " + exePath.getAbsolutePath());
					if (exePath.exists()) {
						exePath.setExecutable(true);
					}


				}

				// copy existing .ini
				File oldIni = FileSupport.getInstallationFile("Cook'n.ini");
				FileUtils.copyFile(oldIni, new File(updateFolder, "Cook'n.ini"));

				// write the installation file name into DraleviaUpdate.txt
				File info = new File(FileSupport.getInstallationFile().getParentFile(), "DraleviaUpdate.txt");
				if (!info.exists()) {
					info.createNewFile();
				}
				// FileUtils.write replaces the contents, so the file holds only the current
				// installation file name; NuclearUpdater.getUpdateInfoFile points at this same
				// file.
				FileUtils.write(info, FileSupport.getInstallationFile().getName());

				// locate the nuclear updater inside the ui bundle
				Bundle b = Platform.getBundle("com.taldelin.dralevia.ui");
				URL nuclearUpdateBundleUrl = b.getEntry(NuclearUpdater.nuclearPath);
				ApplicationWorkbenchAdvisor.updateInProgress = false;
				// Without the updater in the bundle no restart command is set and the workbench
				// stays open.
				if (nuclearUpdateBundleUrl == null) {
					return;
				}

				// FileLocator.toFileURL gives the bundle entry a location on disk so it can be
				// copied.
				File nuclearUpdateInstallationFile = new File(FileLocator.toFileURL(nuclearUpdateBundleUrl).getPath());
				File nuclearUpdateUsageFile = new File(FileSupport.getInstallationFile().getParentFile(), PlatformSupport.isWin() ? "DraleviaNuclearUpdate.exe" : "DraleviaNuclearUpdateMac");

				// copy the nuclear updater from the bundle to the install folder
				FileUtils.copyFile(nuclearUpdateInstallationFile, nuclearUpdateUsageFile);

				// set the command that launches the nuclear updater
				if (PlatformSupport.isWin()) {
					// start with an empty title launches the copied updater detached, passing the
					// install folder as its argument.
					String command = "cmd /c start \"\" \"" + nuclearUpdateUsageFile.getAbsolutePath() + "\" \"" + nuclearUpdateUsageFile.getParentFile().getAbsolutePath() + "\"";
					System.out.println(command);
					ApplicationWorkbenchAdvisor.restartCommand = command.split(" ");
				} else {
					// Elsewhere the copied file is made executable and then launched directly with
					// the install folder as its argument.
					Runtime.getRuntime().exec(new String[]{
							"chmod", "+x", nuclearUpdateUsageFile.getAbsolutePath()
					});

					ApplicationWorkbenchAdvisor.restartCommand = new String[]{
							nuclearUpdateUsageFile.getAbsolutePath(),
							nuclearUpdateUsageFile.getParentFile().getAbsolutePath()
					};
				}

				// syncExec because the workbench must be closed from the UI thread.
				Display.getDefault().syncExec(new ShutdownWorkbenchRunnable());
			} catch (Exception iox) {
				iox.printStackTrace();
				ApplicationWorkbenchAdvisor.updateInProgress = false;
			}
		} catch (IOException iox) {
			iox.printStackTrace();
		} catch (Exception iox) {
			iox.printStackTrace();
		}
	}
}
