/*
 * Runs three stages one after another, each gated on the previous one succeeding: a SqlTool run
 * that sets the text script format and shuts down, then ApplicationWorkbenchAdvisor.convertScript
 * over the dataFile and backupFile pair, then a second SqlTool run that switches back to binary
 * and defragments. The backupFile is handled as the conversion's output: after a successful
 * conversion it is renamed over dataFile, and after a failed one it is deleted. Restores happen
 * only when the AutomaticBackup preference made a backup at the start, and only after a SqlTool
 * stage fails.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.BackupManager;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;

/**
 * Optimizes the database by writing it out as a text script, converting that
 * script and switching back to the binary format with a defragmenting
 * checkpoint. When automatic backup is enabled, a backup is made first and
 * restored if the database could not be written out.
 */
class DatabaseOptimizeRunnable implements IRunnableWithProgress {

	private ApplicationWorkbenchAdvisor advisor;
	private final File dataFile;
	private final File backupFile;

	DatabaseOptimizeRunnable(ApplicationWorkbenchAdvisor advisor,
			final File tmpDataFile,
			final File tmpBackupFile)
	{
		this.advisor = advisor;
		this.dataFile = tmpDataFile;
		this.backupFile = tmpBackupFile;
	}

	public void run(IProgressMonitor monitor) {
		// The task is sized at 6 units; this method reports 1 and 2 before the first SqlTool run
		// and 1 after each successful run, which is up to 5, and convertScript also receives the
		// monitor.
		monitor
				.beginTask(
						"Your database is being optimized. Please wait patiently...",
						6);
		monitor.worked(1);
		// Holds the result of the text-format run and then of convertScript; false after the first
		// stage skips conversion completely.
		boolean converted = true;
		IPreferenceStore ps = PlatformUI.getPreferenceStore();
		String path = "";
		boolean makeBackup = ps.getBoolean("AutomaticBackup");
		// The next backup path is fetched even when no backup is made, but the restore branches
		// only use it when makeBackup is true.
		path = BackupManager.getInstance().getNextBackupPath();
		if (makeBackup) {
			BackupManager.getInstance().backup(path, false, false);

		}

		monitor.worked(2);
		try {
			// Switches the database to the text script format and then shuts it down, so its files
			// are closed before the conversion stage.
			String s = "SET SCRIPTFORMAT TEXT;\nSHUTDOWN;";

			// With --inlineRc the connection settings are given inline; writeTempScript writes the
			// SQL to a file whose path becomes SqlTool's script argument.
			SqlTool.objectMain(new String[] {
					"--inlineRc",
					"URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH 
					+ "data/dvodb" + ";shutdown=true" + ",USER=" + "sa"
							+ ",password=" + "", ApplicationWorkbenchAdvisor.writeTempScript(advisor, s), });
			monitor.worked(1);
		} catch (Exception e) {
			converted = false;
			e.printStackTrace();
		}

		if (converted) {
			converted = ApplicationWorkbenchAdvisor.convertScript(advisor, this.dataFile, this.backupFile, monitor);

			if (converted) {
				// The old data file is removed first because File.renameTo may fail when the
				// target already exists.
				this.dataFile.delete();
				this.backupFile.renameTo(this.dataFile);
			} else {
				this.backupFile.delete();
			}
		} else {
			// If the text-format run failed there is no converted output, so the only step left is
			// the backup restore (when one was taken), and the method returns early.
			if (makeBackup) {
				monitor
						.setTaskName("Database optimization failed. Restoring old Data.");
				Display d = Display.getDefault();
				Shell s = new Shell(d);
                ApplicationWorkbenchAdvisor.restoreBackupWithProgress(advisor, path, s);
			}
			monitor.done();
			return;
		}

		// Reached with converted true only when convertScript succeeded; a failed conversion skips
		// this block and goes straight to done.
		if (converted) {
			boolean converted1 = true;
			try {
				String s = "SET SCRIPTFORMAT BINARY;";
				s += "CHECKPOINT DEFRAG;";
				SqlTool.objectMain(new String[] {
						"--inlineRc",
						"URL=jdbc:hsqldb:file:"
								+ FileLocations.WORKSPACE_FOLDER_PATH
								+ "data/dvodb" + ";shutdown=true" + ",USER="
								+ "sa" + ",password=" + "", ApplicationWorkbenchAdvisor.writeTempScript(advisor, s), });
				converted1 = true;
				monitor.worked(1);
			} catch (SqlToolException e) {
				converted1 = false;
				e.printStackTrace();
			} catch (Exception e) {

				converted1 = false;
				e.printStackTrace();
			}

			if (!converted1) {
				this.backupFile.delete();
				monitor
						.setTaskName("Database optimization failed. Restoring old Data.");
				Display d = Display.getDefault();
				Shell s = new Shell(d);	
				// The Shell is created either way, but the restore only runs when a backup was
				// made at the start.
				if (makeBackup) {
					ApplicationWorkbenchAdvisor.restoreBackupWithProgress(advisor, path, s);
				}
			}
			
		}
		monitor.done();
	}
}
