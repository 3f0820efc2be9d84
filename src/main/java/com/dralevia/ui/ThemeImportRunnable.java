package com.dralevia.ui;

import java.io.File;
import java.util.List;

/**
 * Imports the theme files that ThemeFileScanTask copied from the Download folder into the
 * workspace. Runs on the UI thread; each copy is deleted after its import.
 */
class ThemeImportRunnable implements Runnable {

	/**
	 * The list elements may be of any type; each is turned into a path with String.valueOf, so a
	 * null element becomes the path "null".
	 */
	private final ThemeFileScanTask task;
	private final List<?> themeFiles;

	ThemeImportRunnable(ThemeFileScanTask task, List<?> themeFiles) {
		this.task = task;
		this.themeFiles = themeFiles;
	}

	@Override
	public void run() {
		for (Object fileName : themeFiles) {
			String path = String.valueOf(fileName);
			try {
				ThemeImporter.getInstance().importTheme(task.shell, path);
			} catch (Exception e) {
				// One failed theme does not stop the others.
				e.printStackTrace();
			} finally {
				// The copy is deleted whether or not its import succeeded.
				new File(path).delete();
			}
		}
	}
}
