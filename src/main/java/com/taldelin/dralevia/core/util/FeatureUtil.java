package com.taldelin.dralevia.core.util;

import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.io.IOException;

/**
 * One-shot feature flags of the workspace. A flag is an empty file named after it in the "flags"
 * folder of the workspace: maintenance steps that must run once check the flag, run, and create
 * it; deleting a flag makes its step run again on the next start.
 */
public final class FeatureUtil {

	/** Name of the folder of the flag files inside the workspace folder. */
	private static final String FLAGS_FOLDER_NAME = "flags";

	private FeatureUtil() {
		// exists only to defeat instantiation.
	}

	private static File flagsFolder() {
		return FileSupport.getWorkspaceFile(FLAGS_FOLDER_NAME);
	}

	private static File flagFile(String flagName) {
		return new File(flagsFolder(), flagName);
	}

	/**
	 * @param flagName the flag's name.
	 * @return true if the flag is set.
	 */
	public static boolean flagExists(String flagName) {
		// isFile means a folder with the flag's name does not count as set.
		return flagFile(flagName).isFile();
	}

	/**
	 * Sets a flag; a flag that is already set stays as it is.
	 *
	 * @param flagName the flag's name.
	 * @return true if the flag is set afterwards.
	 */
	public static boolean createFlag(String flagName) {
		final File flag = flagFile(flagName);
		if (flag.isFile()) {
			return true;
		}
		// The parent is the flags folder, created when the first flag is set.
		FileSupport.createDirectoryIfNotExists(flag.getParentFile());
		try {
			// createNewFile returns false if the file appeared in the meantime; isFile then still
			// reports success.
			return flag.createNewFile() || flag.isFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Clears a flag.
	 *
	 * @param flagName the flag's name.
	 * @return true if the flag is cleared afterwards.
	 */
	public static boolean deleteFlag(String flagName) {
		final File flag = flagFile(flagName);
		// A missing flag counts as cleared.
		return !flag.exists() || flag.delete();
	}

	/**
	 * Makes sure the flags can be kept: the flags folder exists as a folder (a plain file in its
	 * place is removed), and entries in it that are not flag files (folders) are removed so they
	 * cannot shadow a flag.
	 */
	public static void verifyFlags() {
		final File folder = flagsFolder();
		// A plain file named "flags" would stop the folder from being created.
		if (folder.exists() && !folder.isDirectory()) {
			folder.delete();
		}
		FileSupport.createDirectoryIfNotExists(folder);
		// null if the folder could not be created or read, in which case nothing is removed.
		final File[] entries = folder.listFiles();
		if (entries != null) {
			for (File entry : entries) {
				// A folder under a flag's name keeps isFile false and makes createNewFile fail for
				// that name.
				if (entry.isDirectory()) {
					FileSupport.deleteDirectory(entry);
				}
			}
		}
	}
}
