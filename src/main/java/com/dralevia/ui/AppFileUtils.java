package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.FileUtil;
import com.taldelin.dralevia.ui.editors.Refresher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.hsqldb.util.SqlTool;
import org.w3c.dom.Document;

/**
 * File helpers of the application: copying, moving, deleting and reading workspace files, the
 * single-instance port, the old-format data upgrade and the edition marker checks.
 */
public class AppFileUtils {

	/**
	 * Localhost port the first running instance listens on, so a second start can find it. It sits
	 * next to the page server port 5918.
	 */
	private static final int SERVER_PORT = 5919;

	/** Workspace marker of a club (trial) installation; no code of the program writes it. */
	private static final String CLUB_MARKER_FILENAME = "club";

	/** Extension of the native archive files that are moved to the recipe archive folder. */
	private static final String DVO_EXTENSION = ".dvo";

	private AppFileUtils() {
	}

	/**
	 * @return the localhost port of the single-instance listener.
	 */
	public static int getServerPort() {
		return SERVER_PORT;
	}

	/**
	 * True only when the club marker file exists in the workspace. A fresh workspace has none.
	 */
	public static boolean isClubMember() {
		return FileSupport.getWorkspaceFile(CLUB_MARKER_FILENAME).isFile();
	}

	/**
	 * True only when the sampler marker file exists in the workspace. A fresh workspace has none.
	 */
	public static boolean hasSamplerFile() {
		return FileSupport.getWorkspaceFile(FileLocations.SAMPLER_FILENAME).isFile();
	}

	/**
	 * Copies a file, replacing the target. Missing parent folders of the target are created.
	 */
	public static void copyFile(String source, String target) throws IOException {
		File to = new File(target);
		// getAbsoluteFile gives a bare name like "a.txt" a parent folder, where getParentFile
		// alone returns null.
		File parent = to.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.copy(new File(source).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Moves a file, replacing the target. A plain rename is tried first; across file systems the
	 * file is copied and the source deleted.
	 */
	public static void moveFile(String source, String target) throws IOException {
		File from = new File(source);
		File to = new File(target);
		if (!from.exists()) {
			throw new IOException("File not found: " + source);
		}
		File parent = to.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies a file or a whole folder tree into target; existing files are replaced. Failures are
	 * printed and the rest of the tree is still copied; the result tells whether everything copied.
	 */
	public static boolean copyRecursively(File source, File target) {
		if (source == null || !source.exists()) {
			// Nothing to copy counts as success.
			return true;
		}
		boolean ok = true;
		if (source.isDirectory()) {
			if (!target.exists()) {
				target.mkdirs();
			}
			File[] children = source.listFiles();
			// A folder that cannot be listed makes the result false, though it was still created
			// in target.
			ok = children != null;
			if (children != null) {
				for (File child : children) {
					// &= keeps copying the remaining children after one fails.
					ok &= copyRecursively(child, new File(target, child.getName()));
				}
			}
		} else {
			try {
				copyFile(source.getAbsolutePath(), target.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Moves a file or folder tree to target. A rename is tried first; otherwise the tree is copied
	 * and the source deleted once every file has copied.
	 */
	public static void moveRecursively(File source, File target) {
		if (source == null || !source.exists()) {
			return;
		}
		// Rename only when target is absent; an existing target is merged into by copying, files
		// of the same name replaced.
		if (!target.exists() && source.renameTo(target)) {
			return;
		}
		// The source is deleted only when every file copied, so a partial copy leaves the source
		// whole.
		if (copyRecursively(source, target)) {
			deleteRecursively(source);
		}
	}

	/**
	 * Deletes a file or a folder with everything in it.
	 *
	 * @return true when nothing is left at the path.
	 */
	public static boolean deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		// "|| !file.exists()" also counts a path that vanished meanwhile as deleted. A child that
		// could not be deleted keeps its folder, which then returns false.
		return file.delete() || !file.exists();
	}

	/**
	 * Marks a file or folder tree for deletion when the JVM exits. The folder is registered before
	 * its children, so the children are deleted first.
	 */
	public static void deleteOnExitRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		file.deleteOnExit();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteOnExitRecursively(child);
				}
			}
		}
	}

	/**
	 * Moves the native archive (.dvo) files found directly in sourceDir into targetDir.
	 *
	 * @param replace true replaces a file of the same name in targetDir; false keeps it and leaves
	 *            the source where it is.
	 */
	public static void moveArchiveFiles(File sourceDir, File targetDir, boolean replace) throws IOException {
		// null when sourceDir is no folder or cannot be listed; then nothing moves. Only files
		// directly inside are looked at, not subfolders.
		File[] files = sourceDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Compared in lower case, so "Menu.DVO" is moved too.
			if (f.isFile() && f.getName().toLowerCase().endsWith(DVO_EXTENSION)) {
				moveDvoFiles(f, new File(targetDir, f.getName()), replace);
			}
		}
	}

	/**
	 * Moves one native archive file to target.
	 *
	 * @param replace true replaces an existing target; false keeps it and leaves the source.
	 */
	public static void moveDvoFiles(File source, File target, boolean replace) throws IOException {
		if (target.exists() && !replace) {
			return;
		}
		moveFile(source.getAbsolutePath(), target.getAbsolutePath());
	}

	/**
	 * Reads a whole file into memory.
	 *
	 * @return the bytes, or null when the file cannot be read (the failure is printed).
	 */
	public static byte[] readFileBytes(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a whole text file as UTF-8.
	 *
	 * @return the text, or "" when the file cannot be read (the failure is printed).
	 */
	public static String readFileText(File file) {
		byte[] bytes = readFileBytes(file);
		// An unreadable file and an empty file both give "".
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Reads a properties file.
	 *
	 * @return its properties; empty when the file is missing or cannot be read.
	 */
	public static Properties loadProperties(File file) {
		return FileSupport.readProperties(file);
	}

	/**
	 * Writes properties to a file, replacing it. A failure is printed.
	 */
	public static void saveProperties(Properties properties, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Properties.store with a null comment still writes a date comment line first.
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a copy of the installation's launcher settings file next to it, so a later update can
	 * restore it. Nothing happens when there is no such file.
	 */
	public static void backupIniFile() {
		FileUtil.backupIniFile();
	}

	/**
	 * Runs an old-format data file as an SQL script with HSQLDB's SqlTool against the workspace
	 * database. A bare file name is looked up in the workspace "dralevia8" folder, where the
	 * callers copy the file first.
	 */
	public static void runUpgrade(String scriptName) throws IOException {
		File script = new File(scriptName);
		if (!script.isAbsolute()) {
			// WORKSPACE_FOLDER_PATH is joined without a separator, so it must end with one.
			script = new File(FileLocations.WORKSPACE_FOLDER_PATH + "dralevia8" + File.separator + scriptName);
		}
		if (!script.isFile()) {
			throw new IOException("Upgrade file not found: " + script.getAbsolutePath());
		}
		// --inlineRc takes comma-separated KEY=value pairs, so the URL must hold no comma;
		// "password=" gives an empty password. shutdown=true closes the database when SqlTool's
		// connection closes, releasing its files.
		String[] argv = new String[] {"--inlineRc",
				"URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;" + "shutdown=true,"
				+ "USER=" + "sa," + "password=", script.getAbsolutePath()};
		try {
			SqlTool.objectMain(argv);
		} catch (SqlTool.SqlToolException e) {
			// SqlTool's own exception is wrapped so callers handle only IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Shows the print preview of a document through the same path as the recipe prints: the
	 * document is transformed with the named stylesheet and shown by FileUtil.launchPPreview. The
	 * refresher, flag, extra argument and print type describe the job to the caller and are not
	 * needed by that path.
	 */
	public static void previewPrint(String transformFileName, Document document, Refresher refresher,
			boolean professional, Object extra, Object printType) throws IOException {
		FileUtil.launchPPreview(transformFileName, document);
	}
}
