/*
 * Asks the user whether to import the theme files found by a ThemeFileScanTask. It then either
 * imports and deletes each file or moves each one into the archive folder. Each entry of files is
 * cast to String and used as a path.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;

import java.io.File;
import java.io.IOException;
import java.util.List;

class FileImportTask implements Runnable {

	private ThemeFileScanTask controller;
	private final List files;

	FileImportTask(ThemeFileScanTask controller, List files) {
		this.controller = controller;
		this.files = files;
	}

	@Override
	public void run() {
		int answer = NotificationService.getInstance().showMessageBox(AppMessages.getMessage("new.files.title"), AppMessages.getMessage("new.themes.msg"),
				SWT.OK | SWT.CANCEL);
		// Any answer other than OK, such as Cancel, archives the files instead of importing them.
		// An IOException on one file is printed and the loop continues with the next.
		if (answer != SWT.OK) {
			// move the files to the archive folder
			for (Object obj : files) {
				File inFile = new File((String) obj);
				try {
					AppFileUtils.moveFile(inFile.getAbsolutePath(), FileLocations.RECIPE_ARCHIVE_FOLDER_PATH + inFile.getName());
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// go ahead with import
			for (Object obj : files) {
				ThemeImporter.getInstance().importTheme(controller.shell, (String) obj);

				// delete once imported
				File f = new File((String) obj);
				f.delete();
			}
		}

	}

}
