package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Class used to periodically scan the Download folder for SQL script files (.sql files).
 * 
 */
public class SqlFileScanTask extends TimerTask {

	/**
	 * Package-visible so ArchiveImportRunnable can reach the shell through SqlImportRunnable.
	 */
	Shell shell = null;
  private java.util.Timer timer;

  public SqlFileScanTask(Shell shell, java.util.Timer timer) {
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
				// Check if any SQL script files exist in the Download folder.
        // SQL script files have extension of ".sql".
        boolean importSql = false;
        List sqlFileList = new ArrayList();

        File[] dFiles = downloadFolder.listFiles();
        
        for (File f : dFiles) {
          try {
            if (f.getName().toLowerCase().endsWith(".sql")) {
              importSql = true;

              // The file is renamed to a millisecond timestamp, moved forward until no
              // archive file of that name exists yet.
              long stamp = System.currentTimeMillis();
              while (new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH + stamp + ".sql").exists()) {
                stamp++;
              }
              String archiveFile = stamp + ".sql";

              String importFile = FileLocations.RECIPE_ARCHIVE_FOLDER_PATH + archiveFile; 

              AppFileUtils.copyFile(f.getAbsolutePath(), importFile);

              sqlFileList.add(importFile);
              f.delete();
            }
          }
          catch (IOException ex) {
            ex.printStackTrace();
          }
        }

        // Only run archiver if SQL script file found in Download folder.
        if (importSql) {
          Display display = PlatformUI.getWorkbench().getDisplay();

  				ImportProgressDialog dialog = new ImportProgressDialog(shell);
  				
  				// Use syncExec instead of asyncExec because we don't want to continue
  				// until the files are imported.  Otherwise, multiple
  				// handlers could be running at once.
          display.syncExec(new ProgressDialogRunnable(this, dialog,
              new SqlImportRunnable(this, sqlFileList, display)));
        }
      }
			else {
				// Create the Download folder if it does not exist.
				downloadFolder.mkdir();
			}

      // Stop this task from running and remove it from memory.
      this.cancel();
      this.timer.cancel();
		}
  }

  /**
   * Each file becomes an entry named after the text that follows the last "/" in its path. Files
   * that fail to open or copy are skipped, and the monitor still moves forward by one.
   */
  static ZipOutputStream addFilesToZip(ZipOutputStream zipOStream, List<String> files, IProgressMonitor monitor) {
    // Buffer size for more efficient reading/writing of ZIP file.
    final int BUFFER_SIZE = 1000;

    byte data[] = new byte[BUFFER_SIZE];

    monitor.beginTask("Import Data", files.size());

    for (String path : files) {
      try {
        // get a BufferedInputStream that will be used to write each entry to the ZipOutputStream
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path), BUFFER_SIZE);

        // create a new ZipEntry named after the file and append it to the ZIP file
        zipOStream.putNextEntry(new ZipEntry(path.substring(path.lastIndexOf("/")+1, path.length())));

        // read the file from BufferedInputStream using a buffer and write the output to ZipOutputStream
        int count;
        while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
          zipOStream.write(data, 0, count);
        }

        // close the entry for this file
        zipOStream.closeEntry();

        //	 close BufferedInputStream for this file
        bis.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      monitor.worked(1);
    }

    return zipOStream;
  }

}
