/*
 * Moves theme files (".thm", any letter case) from the workspace "Download" folder to the
 * workspace root, keeping their names, and deletes each original once its copy succeeds. On the UI
 * thread it then shows a message box, imports each moved theme and deletes the moved copy. A
 * missing Download folder is created instead. At the end it cancels both itself and its timer, so
 * it runs once.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CheckDownloadsThemeTimerTask extends TimerTask {


	Shell shell = null;
	Timer timer = null;
	public CheckDownloadsThemeTimerTask(Shell shell, Timer timer) {
		this.shell = shell;
		this.timer = timer;
	}

	public void run() {
		synchronized (this) {
			File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Download");
			if (f.exists()) {
				boolean importThemes = false;
				final List<String> fileNames = new ArrayList<String>();
				//check for files
				
				File[] downloadFiles = f.listFiles();
				for (File file : downloadFiles) {
					if (file.getName().toLowerCase().endsWith("." + "thm")) {
						importThemes = true;
						String destinationFile = FileLocations.WORKSPACE_FOLDER_PATH + file.getName();
						try {
							FileUtil.fileCopy(file.getAbsolutePath(), destinationFile);
							fileNames.add(destinationFile);
							file.delete();
						} catch (IOException e) {
							// On a failed copy the original stays in Download and is not imported.
							e.printStackTrace();
						}
					}
				}


				//import new themes in the download folder if any
				if (importThemes) {
					Display display = PlatformUI.getWorkbench().getDisplay();
					// syncExec blocks the timer thread until the message and every import have
					// finished on the UI thread.
					display.syncExec(
							new Runnable() {
								public void run() {
									MessageBoxHelper.getInstance().displayMessageBox("New Files!", "New files were found in the DOWNLOAD folder. \n\nCook'n will import them now.",
											PluginActivator.getDefault().getImage("app"));

									for (String fileName : fileNames) {
										ImportThemeUtil.getInstance().importTheme(shell, fileName, true);
										File file = new File(fileName);
										file.delete();
									}
								}

							}
							);



				}

			}
			else {
				f.mkdir();
			}

			cancel();
			timer.cancel();
		}
	}
}
