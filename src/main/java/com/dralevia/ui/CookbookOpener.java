package com.dralevia.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * Opens a native cookbook file by importing it into the library.
 */
public class CookbookOpener {

	private static CookbookOpener instance = null;

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private CookbookOpener() {
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static CookbookOpener getInstance() {
		if (instance == null) {
			instance = new CookbookOpener();
		}
		return instance;
	}

	/**
	 * Imports the cookbook file through CookBookImporter.
	 *
	 * @param shouldReplace true replaces an existing cookbook of the same name.
	 * @param keepFile true moves the imported file to the recipe archive folder.
	 * @return true when the file was in the current (zip) format.
	 */
	public boolean importCookBook(Shell shell, String path, boolean shouldReplace, boolean keepFile) {
		// Passes everything straight to CookBookImporter; this class decides nothing itself.
		return CookBookImporter.getInstance().importCookBook(shell, path, shouldReplace, keepFile);
	}
}
