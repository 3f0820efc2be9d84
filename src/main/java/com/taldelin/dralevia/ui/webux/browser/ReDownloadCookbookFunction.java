/*
 * Downloads a cookbook archive named by page script into the recipe archive folder and then
 * imports it. The URL's last path segment becomes the local file name. The download runs in a
 * blocking progress dialog, and the import starts once that dialog returns.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.CookBookImporter;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Javascript callback that re-downloads a purchased cookbook and imports it.
 */
public final class ReDownloadCookbookFunction extends BrowserFunction {
	
	/**
	 * Package-private so DownloadCookbookRunnable can parent its progress dialog on it.
	 */
	Shell shell;
	
	public ReDownloadCookbookFunction(Browser browser, Shell shell) {
		super(browser, "_reDownloadCookbook");
		this.shell = shell;
	}
	
	@Override
	public Object function(Object[] arguments) {
		// Expects exactly a cookbook name and a URL; any other count returns FALSE.
		if (arguments.length != 2) return Boolean.FALSE;
		
		final String cookbookName = arguments[0].toString();
		final String url = arguments[1].toString();
		// getName keeps only the text after the last separator, so a URL ending in
		// /books/soups.zip gives soups.zip.
		final File file = new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH, FilenameUtils.getName(url));
		
		// syncExec waits for the runnable, whose dialog run also blocks, so the import below
		// begins only after the download attempt ends.
		Display.getDefault().syncExec(new DownloadCookbookRunnable(this, cookbookName, url, file));
		
		CookBookImporter.getInstance().importCookBook(shell, file.getAbsolutePath(), false, false);
		return Boolean.TRUE;
	}

}
