package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.CookBookImporter;

import java.io.File;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Cookbook download link of a page (start page, search results, store page): called as
 * externalCookbookDownload(title, url), it downloads the cookbook file into the recipe archive
 * folder and imports it, as a re-download of a purchased cookbook does.
 */
public final class ExternalCookbookDownloadBrowserFunction extends BrowserFunction {

	/**
	 * The page calls this as externalCookbookDownload(title, url).
	 */
	public ExternalCookbookDownloadBrowserFunction(Browser browser) {
		super(browser, "externalCookbookDownload");
	}

	/**
	 * @return true when the cookbook was downloaded and imported, false otherwise
	 */
	@Override
	public Object function(Object[] arguments) {
		// Exactly two non-null arguments are required; any other call returns false without
		// downloading.
		if (arguments.length != 2 || arguments[0] == null || arguments[1] == null) return Boolean.FALSE;

		// The title names the download in the progress dialog, and the file goes into the recipe
		// archive folder.
		File file = ExternalDownloadBrowserFunction.download(getBrowser().getShell(), arguments[1].toString(),
				FileLocations.RECIPE_ARCHIVE_FOLDER_PATH, arguments[0].toString());
		// Nothing is imported when the link has no file name or the download failed.
		if (file == null) return Boolean.FALSE;

		return Boolean.valueOf(CookBookImporter.getInstance().importCookBook(getBrowser().getShell(), file.getAbsolutePath(), false, false));
	}
}
