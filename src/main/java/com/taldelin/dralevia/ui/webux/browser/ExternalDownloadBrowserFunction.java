package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.messages.AppMessages;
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
 * Download link of a page (recipe file, theme, export archive): called as externalDownload(url),
 * it saves the file into the Download folder beside the workspace, from which the periodic
 * download check (DownloadFolderTask) imports it.
 */
public final class ExternalDownloadBrowserFunction extends BrowserFunction {

	public ExternalDownloadBrowserFunction(Browser browser) {
		super(browser, "externalDownload");
	}

	/**
	 * @return true when the file was saved, false for a missing or unusable link or a failed download
	 */
	@Override
	public Object function(Object[] arguments) {
		if (arguments.length < 1 || arguments[0] == null) return Boolean.FALSE;

		final String link = arguments[0].toString();
		final String name;
		try {
			name = FilenameUtils.getName(new URL(link).getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
		if (name == null || name.isEmpty()) return Boolean.FALSE;

		final File file = new File(FileLocations.DOWNLOAD_FOLDER_PATH, name);
		final boolean[] saved = new boolean[] { false };
		ProgressTitleDialog dialog = new ProgressTitleDialog(getBrowser().getShell(),
				AppMessages.getMessage("purchase.download.book.message", name));
		try {
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(AppMessages.getMessage("purchase.download.book.message", name), IProgressMonitor.UNKNOWN);
					try {
						FileUtils.copyURLToFile(new URL(link), file);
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
		return Boolean.valueOf(saved[0]);
	}
}
