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
import org.eclipse.swt.widgets.Shell;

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
		// Arguments after the link are ignored.
		if (arguments.length < 1 || arguments[0] == null) return Boolean.FALSE;

		// A null title makes the progress dialog show the file name.
		return Boolean.valueOf(download(getBrowser().getShell(), arguments[0].toString(),
				FileLocations.DOWNLOAD_FOLDER_PATH, null) != null);
	}

	/**
	 * Saves the file of a link into a folder under a progress dialog that names what is downloaded
	 * (title, or the file name when title is null).
	 *
	 * @return the saved file; null for a link without a file name or a failed download
	 */
	static File download(Shell shell, final String link, String folder, String title) {
		// The file name is the last segment of the link's path, and the query is ignored:
		// "/files/pasta.zip?x=1" gives "pasta.zip".
		final String name;
		try {
			name = FilenameUtils.getName(new URL(link).getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// A link ending in "/" has no file name, so there is nothing to save it as.
		if (name == null || name.isEmpty()) return null;

		// A file of the same name in the folder is overwritten.
		final File file = new File(folder, name);
		final String message = AppMessages.getMessage("purchase.download.book.message", title == null ? name : title);
		// A one-element array lets the anonymous runnable report success, since it cannot assign a
		// local variable.
		final boolean[] saved = new boolean[] { false };
		ProgressTitleDialog dialog = new ProgressTitleDialog(shell, message);
		try {
			// Runs in a worker thread (fork) that cannot be cancelled. run returns only after the
			// runnable has finished, so saved[0] is final when it is read below.
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// The size is unknown, so the progress bar is indeterminate.
					monitor.beginTask(message, IProgressMonitor.UNKNOWN);
					try {
						FileUtils.copyURLToFile(new URL(link), file);
						// Set only after the copy completes. A failed copy leaves it false, and
						// the method returns null.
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
		return saved[0] ? file : null;
	}
}
