package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.hsqldb.util.SqlTool;

/**
 * Writes a backup archive: a zip of the workspace "data" folder (database files, media, themes),
 * with entry names relative to the workspace folder ("data/dvodb.script", ...), which is the layout
 * the restore (ZipExtractor) unpacks. The database is checkpointed first so its files are
 * complete. A cancelled or failed backup leaves no archive behind.
 */
class BackupOperation implements IRunnableWithProgress {

	private final BackupManager manager;
	private final String backupPath;
	private final boolean manualBackup;

	BackupOperation(BackupManager manager, String backupPath, boolean manualBackup) {
		this.manager = manager;
		this.backupPath = backupPath;
		this.manualBackup = manualBackup;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// BackupManager.runBackup reads this after the run to decide on the quarterly copy and
		// the completion notice, which apply to automatic backups only.
		manager.automaticBackup = !manualBackup;

		File workspace = new File(FileLocations.WORKSPACE_FOLDER_PATH);
		File dataFolder = new File(workspace, "data");
		File archive = new File(backupPath);

		// The file count is only known after the checkpoint and the listing, so the task starts
		// open-ended and is begun again with the count.
		monitor.beginTask("Backing up data...", IProgressMonitor.UNKNOWN);
		// Checkpoint before listing, as it can rewrite database files.
		checkpointDatabase();

		List<File> files = new ArrayList<File>();
		collectFiles(dataFolder, files);

		monitor.beginTask("Backing up data...", files.size());
		File parent = archive.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		boolean complete = false;
		try {
			ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archive)));
			try {
				// Both sides are canonical so the cut lines up. Example: workspace /w and file
				// /w/data/dvodb.script give "data/dvodb.script"; the +1 drops the separator, and
				// '\' becomes '/' for the zip.
				String workspacePath = workspace.getCanonicalPath();
				for (File f : files) {
					if (monitor.isCanceled()) {
						// Leaves the loop with complete still false, so the outer finally deletes
						// the partial archive.
						throw new InterruptedException("Backup cancelled");
					}
					String name = f.getCanonicalPath().substring(workspacePath.length() + 1)
							.replace(File.separatorChar, '/');
					monitor.subTask(name);
					zip.putNextEntry(new ZipEntry(name));
					Files.copy(f.toPath(), zip);
					zip.closeEntry();
					monitor.worked(1);
				}
				complete = true;
			} finally {
				// The zip is closed before the outer finally deletes the archive, since an open
				// file cannot be deleted on some platforms.
				zip.close();
			}
		} catch (IOException e) {
			BackupManager.log.log(new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e));
			throw new InvocationTargetException(e);
		} finally {
			if (!complete) {
				archive.delete();
			}
			monitor.done();
		}
	}

	/**
	 * Adds every file below folder. The database lock file is left out.
	 */
	private static void collectFiles(File folder, List<File> files) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collectFiles(child, files);
			} else if (!child.getName().toLowerCase().endsWith(".lck")) {
				files.add(child);
			}
		}
	}

	/**
	 * Writes the database's pending changes to its files with a CHECKPOINT. A failure is logged
	 * and the backup goes on with the files as they are.
	 */
	private static void checkpointDatabase() {
		File script = null;
		try {
			script = File.createTempFile("backup", ".sql");
			OutputStream out = new FileOutputStream(script);
			try {
				out.write("CHECKPOINT;".getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			// Fields of --inlineRc are separated by commas, so the comma after "dvodb" ends the
			// URL.
			SqlTool.objectMain(new String[] {"--inlineRc",
					"URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb," + "USER=" + "sa,"
							+ "password=", script.getAbsolutePath()});
		} catch (Exception e) {
			BackupManager.log.log(new Status(IStatus.WARNING, "com.taldelin.dralevia.ui", e.getMessage(), e));
		} finally {
			if (script != null) {
				script.delete();
			}
		}
	}
}
