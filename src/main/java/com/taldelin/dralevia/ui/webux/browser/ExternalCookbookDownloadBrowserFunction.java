package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.CookBookImporter;
import com.dralevia.ui.ProgressTitleDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Cookbook download link of a page (start page, search results, store page): called as
 * externalCookbookDownload(title, url), it downloads the cookbook file into the recipe archive
 * folder and imports it, as a re-download of a purchased cookbook does.
 */
public final class ExternalCookbookDownloadBrowserFunction extends BrowserFunction {

	public ExternalCookbookDownloadBrowserFunction(Browser browser) {
		super(browser, "externalCookbookDownload");
	}

	/**
	 * @return true when the cookbook was downloaded and imported, false otherwise
	 */
	@Override
	public Object function(Object[] arguments) {
		if (arguments.length != 2 || arguments[0] == null || arguments[1] == null) return Boolean.FALSE;

		final String title = arguments[0].toString();
		final String url = arguments[1].toString();
		final String name;
		try {
			name = FilenameUtils.getName(new URL(url).getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
		if (name == null || name.isEmpty()) return Boolean.FALSE;

		final File file = new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH, name);
		final boolean[] saved = new boolean[] { false };
		ProgressTitleDialog dialog = new ProgressTitleDialog(getBrowser().getShell(),
				AppMessages.getMessage("purchase.download.book.message", title));
		try {
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(AppMessages.getMessage("purchase.download.book.message", title), IProgressMonitor.UNKNOWN);
					try {
						FileUtils.copyURLToFile(new URL(url), file);
						saved[0] = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!saved[0]) return Boolean.FALSE;

		return Boolean.valueOf(CookBookImporter.getInstance().importCookBook(getBrowser().getShell(), file.getAbsolutePath(), false, false));
	}
}
