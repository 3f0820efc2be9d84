package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Class used to periodically scan the Download folder for theme files (.thm files).
 * Theme files are moved to the workspace folder and imported from there.
 * 
 */
public class ThemeFileScanTask extends TimerTask {

	Shell shell;
  private java.util.Timer timer;

  public ThemeFileScanTask(Shell shell, java.util.Timer timer) {
		this.shell = shell;
    this.timer = timer;
  }
	
	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		
		synchronized(this) {
			// Locate the Download folder.
      File downloadFolder = FileSupport.getWorkspaceParentFile("Download");

			if (downloadFolder.exists()) {
				// Check if any theme files exist in the Download folder.
        // Theme files have extension of ".thm".
        boolean importTheme = false;
        // The list is built and filled here, but ThemeImportRunnable receives it for the import
        // step.
        List themeFileList = new ArrayList();

        File[] dFiles = downloadFolder.listFiles();
        
        for (File f : dFiles) {
          try {
            if (f.getName().toLowerCase().endsWith(".thm")) {
              importTheme = true;

              // This is plain concatenation, so the workspace path has to end with a separator. A
              // theme file with the same name already in the workspace is overwritten.
              String importFile = FileLocations.WORKSPACE_FOLDER_PATH + f.getName();

              AppFileUtils.copyFile(f.getAbsolutePath(), importFile);

              themeFileList.add(importFile);
              // The original is deleted only after the copy succeeds; if the copy throws, the file
              // stays in Download for the next scan.
              f.delete();
            }
          }
          catch (IOException ex) {
            ex.printStackTrace();
          }
        }

        // Only run importer if theme file found in Download folder.
        if (importTheme) {
          Display display = PlatformUI.getWorkbench().getDisplay();

          // Use syncExec instead of asyncExec so the import finishes
          // before this task ends.
          display.syncExec(new ThemeImportRunnable(this, themeFileList));
        }
      }
			else {
				// Create the Download folder if it does not exist.
				downloadFolder.mkdir();
			}

      // Stop this task from running and remove it from memory.
      this.cancel();
      // Cancelling the Timer ends every task scheduled on it, so the theme scan runs once per
      // Timer.
      this.timer.cancel();
		}
  }

}
