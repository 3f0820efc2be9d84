package com.taldelin.dralevia.core.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Backups of the data folder. A backup (.ckn) is a zip whose entries are the data folder's files,
 * named relative to the workspace folder ("data/dvodb.script", "data/media/..."), with '/' as
 * separator and no folder entries, so a restore extracts it straight into the workspace folder.
 */
public final class CoreBackupUtil {

	/** Folder the backups are written to; set by the backup manager from the settings. */
	public static String backupLocation;

	/** The data folder that is backed up; set by the backup manager. */
	public static String dataPath;

	/** Extension of the database lock file, which is left out of backups. */
	private static final String LOCK_EXTENSION = ".lck";

	private CoreBackupUtil() {
		// exists only to defeat instantiation.
	}

	/**
	 * Writes a backup of the data folder ({@link #dataPath}). The archive is written beside the
	 * target first and moved into place when complete, so a failed backup leaves no partial file.
	 *
	 * @param backupFilePath the backup file to write, for example ".../cooknbackup1.ckn".
	 * @param monitor progress of the work; null for none.
	 * @throws IOException if the data folder is missing or the backup cannot be written.
	 */
	public static void backup(String backupFilePath, IProgressMonitor monitor) throws IOException {
		// A null monitor is replaced so the steps below need no null checks.
		final IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
		// dataPath must be set before calling, since new File(null) throws NullPointerException.
		final File dataFolder = new File(dataPath);
		if (!dataFolder.isDirectory()) {
			throw new IOException("Data folder not found: " + dataFolder.getAbsolutePath());
		}
		final List<File> files = new ArrayList<File>();
		// Files are collected before the zip is opened so beginTask gets the total count. Lock
		// files are skipped.
		collectFiles(dataFolder, files);

		final File target = new File(backupFilePath);
		// Made absolute so that a bare file name still has a parent folder.
		final File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileUtils.forceMkdir(parent);
		}
		// The partial file sits beside the target so the final rename stays on one file system.
		final File partial = new File(parent, target.getName() + ".part");
		// Entries are prefixed with the data folder's own name: "media/a.jpg" is stored as
		// "data/media/a.jpg" when the folder is named "data".
		final String prefix = dataFolder.getName() + "/";
		final String root = dataFolder.getAbsolutePath();

		progress.beginTask("", files.size());
		final ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(partial)));
		try {
			for (File file : files) {
				// Checked once per file; the exception reaches the catch below, which deletes the
				// partial file.
				if (progress.isCanceled()) {
					throw new IOException("Backup cancelled");
				}
				// Strips the root and its separator: with root "/w/data", the file
				// "/w/data/media/a.jpg" becomes "media/a.jpg".
				String relative = file.getAbsolutePath().substring(root.length() + 1);
				// Zip names use '/', so Windows backslashes are converted.
				relative = relative.replace(File.separatorChar, '/');
				final ZipEntry entry = new ZipEntry(prefix + relative);
				// Keeps each file's modification time in the archive.
				entry.setTime(file.lastModified());
				zip.putNextEntry(entry);
				FileUtils.copyFile(file, zip);
				zip.closeEntry();
				progress.worked(1);
			}
		} catch (IOException e) {
			// Closed before deleting because an open stream can block deletion on Windows.
			zip.close();
			partial.delete();
			throw e;
		} finally {
			// Runs on both success and failure.
			progress.done();
		}
		// Closing writes the zip's central directory; only then is the archive complete.
		zip.close();
		// renameTo does not replace an existing file on every platform, so the old backup is
		// deleted first.
		if (target.exists() && !target.delete()) {
			partial.delete();
			throw new IOException("Cannot replace " + target.getAbsolutePath());
		}
		// renameTo can fail where a copy works; moveFile copies and then deletes.
		if (!partial.renameTo(target)) {
			FileUtils.moveFile(partial, target);
		}
	}

	private static void collectFiles(File folder, List<File> files) {
		// listFiles returns null for an unreadable folder, which is then skipped.
		final File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collectFiles(child, files);
			} else if (child.isFile() && !child.getName().toLowerCase().endsWith(LOCK_EXTENSION)) {
				files.add(child);
			}
		}
	}
}
