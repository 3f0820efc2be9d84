/*
 * Restores application data from a backup file, choosing the path by extension. A .ck9 file is
 * copied into the dralevia8 workspace folder and upgraded; any other file is treated as a zip
 * archive: the HSQLDB database is shut down with SqlTool, media and themes are deleted, and the
 * archive is extracted, with a recovery extraction if that fails.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.ZipExtractor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.hsqldb.util.SqlTool;

class RestoreTask implements IRunnableWithProgress {
	private final String path;
	private final String name;
	RestoreTask(final String path, final String name) {
		this.path = path;
		this.name = name;
	}

	public void run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("", -1);
			monitor.setTaskName("Preparing for restore");

			// The extension test ignores case, so "Backup.CK9" also takes this branch.
			if (path.toLowerCase().endsWith(".ck9")) {
				// Spaces become underscores, so a name "My Book" is copied to dralevia8/My_Book
				// and upgraded under that name.
				String restoreDbName = name.replace(" ", "_");
				String targetFileName = FileLocations.WORKSPACE_FOLDER_PATH + "dralevia8" + File.separator + restoreDbName;
				AppFileUtils.copyFile(path, targetFileName);
				RestoreHandler.deleteThemesVersion();
				AppFileUtils.runUpgrade(restoreDbName);
				
			} else {
				monitor.beginTask("Closing Database...", -1);

				try {
					File shutdownFile = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "shutdown.sql");
					// The one-line shutdown script is written only when missing; an existing file
					// is used as it is.
					if (!shutdownFile.exists()) {
						shutdownFile.createNewFile();

						FileWriter fstream = new FileWriter(shutdownFile);

						fstream.write("shutdown;");

						fstream.close();
					}

					System.out.println("Shutdown started: " + System.currentTimeMillis());

					// In the inline rc string, commas separate the URL, USER and empty password
					// fields, and the ;shutdown=true suffix is a JDBC URL property that closes the
					// database when the connection ends.
					String[] str = {"--inlineRc", 
							"URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;" + "shutdown=true," + "USER=" + "sa" + ",password=",
							shutdownFile.getAbsolutePath()};

					// objectMain reports errors by throwing SqlToolException instead of exiting
					// the JVM as main does.
					SqlTool.objectMain(str);

					System.out.println("Shutdown completed: " + System.currentTimeMillis());

				} catch (SqlTool.SqlToolException el) {
					// A failed shutdown is logged, and the restore stops before deleting or
					// extracting; the handler then reports it as failed.
					Status status = new Status(4, "com.taldelin.dralevia.ui", el.getMessage(), el);

					RestoreHandler.log.log(status);
					RestoreHandler.restoreFailed = true;
					monitor.done();
					return;
				} catch (IOException el) {
					// An I/O failure while writing the script ends the restore the same way, but
					// is only printed, not logged.
					el.printStackTrace();
					RestoreHandler.restoreFailed = true;
					monitor.done();
					return;
				}

				RestoreHandler.deleteThemesVersion();

				File mediaFile = FileSupport.getMediaFile();
				if (mediaFile.exists()) {
					AppFileUtils.deleteRecursively(mediaFile);
				}

				File themesDir = FileSupport.getDataFile("themes");
				if (themesDir.exists()) {
					FileUtils.deleteQuietly(themesDir);
				}	

				// extract the backup archive
				boolean result = ZipExtractor.extractZip(path, monitor, "Extracting..");
				if (!result) {
					RestoreHandler.prepareRecovery(true);
					ZipExtractor.extractZip("tempExtr", monitor, "Restore Failed! Recovering...");
				}
			}
			monitor.done();
		} catch (Exception all) {
			all.printStackTrace();
			Status status = new Status(4, "com.taldelin.dralevia.ui", all.getMessage(), all);
			RestoreHandler.log.log(status);
		}
	}
}
