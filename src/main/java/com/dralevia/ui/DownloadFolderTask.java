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
import java.util.zip.ZipInputStream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Class used to periodically scan the Download folder for files to import.
 * 
 */
public class DownloadFolderTask extends TimerTask {

	/**
	 * Fields without modifiers are package-visible so ImportFileRunnable, which runs on the UI
	 * thread, can read and update the task's progress and cancel state.
	 */
	Shell shell = null;
  private java.util.Timer timer = null;
  int processedCount = 0;
  int fileCount = 0;
  boolean lastImportOk = false;
  boolean cancelled = false;
  /**
   * A true value skips the first-file prompt and the results window for the next file only;
   * ImportFileRunnable resets it to false for every file it handles.
   */
  public static boolean suppressPrompt = false;
	
	public DownloadFolderTask(Shell shell, java.util.Timer timer) {
		this.shell = shell;
    this.timer = timer;
  }
	
	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		
		// The scan and import run while holding this task's monitor, so a second call to run on
		// the same instance waits until the first is done.
		synchronized(this) {
			// Locate the Download folder.
      File downloadFolder = FileSupport.getWorkspaceParentFile("Download");

      // This is reset before the scan so a prompt check made by ImportFileRunnable sees 0 for the
      // first file.
      processedCount = 0;
			if (downloadFolder.exists()) {
				// Check if any Cook'n database export files exist in the Download folder.
        // Cook'n export files have extension of ".dvo".
        boolean importNeeded = false;
        List importList = new ArrayList();

        // Import copies go to the parent of the Download folder, so the second pass below lists
        // that folder rather than Download.
        File archiveFolder = downloadFolder.getParentFile();

        // listFiles returns null if the folder cannot be read, and the loop would then throw.
        File[] dFiles = downloadFolder.listFiles();

        for (File f : dFiles) {
          try {
            if (f.getName().toLowerCase().endsWith(".dvo")) {
              // Skip files that are empty or still being copied.
              if (!isFileIncomplete(f)) {
                importNeeded = true;

                // The names stay as they are, so an import copy replaces any existing file of the
                // same name in the parent folder.
                String importFile = archiveFolder.getAbsolutePath() + File.separator + f.getName();

                AppFileUtils.copyFile(f.getAbsolutePath(), importFile);

                importList.add(importFile);
                f.delete();
              }
            }
            else if (f.getName().toLowerCase().endsWith(".zip")) {
              // The FDX check comes first, so an archive that has FDX data is imported as .fdxz
              // even if it also holds theme data.
              if (isFdxArchive(f)) {
                importNeeded = true;

                String filename = f.getName();
                // Only the trailing extension is changed, whatever its case; for example,
                // "a.zip.ZIP" becomes "a.zip.fdxz".
                filename = filename.substring(0, filename.length() - 4) + ".fdxz";
                String importFile = archiveFolder.getAbsolutePath() + File.separator + filename;

                AppFileUtils.copyFile(f.getAbsolutePath(), importFile);

                importList.add(importFile);
                f.delete();
              }
              // Archive without theme data is imported as a .dvo file.
              else if (isNonThemeExport(f)) {
                importNeeded = true;

                String filename = f.getName();
                // As above, only the trailing extension is changed, whatever its case.
                filename = filename.substring(0, filename.length() - 4) + ".dvo";
                String importFile = archiveFolder.getAbsolutePath() + File.separator + filename;

                AppFileUtils.copyFile(f.getAbsolutePath(), importFile);

                importList.add(importFile);
                f.delete();
              }
              else {
                // Rename the theme archive to the .thm extension.
                String path = f.getAbsolutePath();
                // Only the trailing extension of the path is changed, whatever its case.
                path = path.substring(0, path.length() - 4) + ".thm";

                File themeFile = new File(path);
                // If renameTo fails, the original archive is kept.
                if (f.renameTo(themeFile)) {
                  f.delete();
                }
              }
            }
            else if (f.getName().toLowerCase().endsWith(".exe")) {
              importNeeded = true;

              String importFile = archiveFolder.getAbsolutePath() + File.separator + f.getName();

              AppFileUtils.copyFile(f.getAbsolutePath(), importFile);

              importList.add(importFile);
              f.delete();
            }
            else if (f.getName().toLowerCase().endsWith(".thm")) {
              // Do nothing.  Theme files are handled by the theme scan task.
            }
            // Check if file is one we can import.
            else if (isImportableName(f.getName().toLowerCase())) {
              importNeeded = true;

              String importFile = archiveFolder.getAbsolutePath() + File.separator + f.getName();

              AppFileUtils.copyFile(f.getAbsolutePath(), importFile);

              importList.add(importFile);
              f.delete();
            }
            else {
              if (f.isFile()) {
                // Files that are not recognized are moved into the recipe archive folder by plain
                // string concatenation, so that path has to end with a separator.
                AppFileUtils.moveFile(f.getAbsolutePath(), FileLocations.RECIPE_ARCHIVE_FOLDER_PATH + f.getName());
              }
              else if (f.isDirectory()) {
                AppFileUtils.moveRecursively(f, new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH + f.getName()));
              }
            }
          }
          catch (IOException ex) {
            ex.printStackTrace();
          }
        }

        // Only run importer if an importable file was found in the Download folder.
        if (importNeeded) {
          // Read the files from the import folder again and process only those marked for importing.
          File[] iFiles = archiveFolder.listFiles();
          // fileCount and processedCount let ImportFileRunnable find the first file (count 0) and
          // the last one (count fileCount - 1).
          processedCount = 0;
          fileCount = importList.size();

          for (File f : iFiles) {
            // Check if file is in import list.
            if (importList.contains(f.getAbsolutePath())) {
              // Check if file is one we can import.  Should already be checked.
              if (isImportableName(f.getName().toLowerCase())) {
                // Assume the import succeeds.  The .dvo importer replaces this
                // with its result.
                lastImportOk = true;
                
                // Skip importing if the user cancelled the import.
                if (!this.cancelled) {
                  // Import files

                  // Use syncExec instead of asyncExec because we don't want to continue
                  // until the file is imported.  Otherwise, multiple
                  // handlers could be running at once.
                  Display display = PlatformUI.getWorkbench().getDisplay();
                  // This blocks the timer thread until the file is imported; it must not be called
                  // from the UI thread.
                  display.syncExec(new ImportFileRunnable(this, f));

                  // Pause before the next file if the last import failed.
                  if (!this.cancelled && !this.lastImportOk) {
                    try {
                      // 20 seconds.
                      Thread.sleep(20000);
                    }
                    catch (InterruptedException ex) {
                      ex.printStackTrace();
                    }
                  }
                }
                else {
                  // Return the file to the Download folder so the user can
                  // import the remaining files later.
                  try {
                    AppFileUtils.moveFile(f.getAbsolutePath(), FileLocations.DOWNLOAD_FOLDER_PATH + f.getName());
                  }
                  catch (IOException ex) {
                    ex.printStackTrace();
                  }
                }

                // The count goes up for cancelled files too, so the first-file and last-file
                // checks still line up with positions in the list.
                processedCount++;
              }
            }
          }
        }
      }
			else {
				// Create the Download folder if it does not exist.
				downloadFolder.mkdir();
			}
	
      // Stop this task from running and remove it from memory.
      this.cancel();
      // Cancelling the Timer stops every task scheduled on it, so this scan runs once per Timer.
      this.timer.cancel();
		}
  }

  /**
   * Checks if the file is empty or still being copied into the
   * Download folder.
   * @param pFile
   * @return True if file is empty or its size changed while waiting, False otherwise.
   */
  private static boolean isFileIncomplete(File pFile) {
    // A file counts as incomplete if it is empty or its size changes at any point within about 6
    // seconds (3 checks, 2 seconds apart).
    boolean isIncomplete = false;

    long fileSize = pFile.length();

    if (fileSize == 0) {
      return true;
    }

    for (int i = 0; i < 3; i++) {
      try {
        // The calling thread sleeps, so each .dvo file adds up to 6 seconds to the scan.
        Thread.sleep(2000);
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }

      long newFileSize = pFile.length();

      if (newFileSize != fileSize) {
        isIncomplete = true;
        break;
      }
    }

    return isIncomplete;
  }

  /**
   * Checks the import file to see if it lacks theme data.
   * @param pName
   * @return True if archive does not contain theme data.
   */
  private static boolean isNonThemeExport(File pName) {
    ZipInputStream zis1 = null;

    // This starts as true, so an archive that cannot be opened or read counts as a non-theme
    // export.
    boolean isNonTheme = true;

    try {
      // get a stream to the import file in zip format
      zis1 = new ZipInputStream(new BufferedInputStream(new FileInputStream(pName)));

      ZipEntry zEntry;

      while ((zEntry = zis1.getNextEntry()) != null) {
        // The match uses contains, so any entry whose path includes this name counts as theme
        // data.
        if (zEntry.getName().toLowerCase().contains("temp_themes_export.dsv")) {
          isNonTheme = false;
          break;
        }
      }
    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      if (zis1 != null) {
        try {
          zis1.close();
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    // An empty archive also returns true.
    return isNonTheme;
  }  

  /**
   * Checks if the import file is in FDX format by looking for an
   * entry ending with .fdx or data.xml.
   * @param pName
   * @return True if archive is FDX exchange format.
   */
  private static boolean isFdxArchive(File pName) {
    ZipInputStream zis1 = null;

    boolean isFdxExport = false;

    try {
      // get a stream to the import file in zip format
      zis1 = new ZipInputStream(new BufferedInputStream(new FileInputStream(pName)));

      ZipEntry zEntry;

      while ((zEntry = zis1.getNextEntry()) != null) {
        // Deal with *.fdx and data.xml extensions only.
        if (zEntry.getName().toLowerCase().endsWith(".fdx")
            || zEntry.getName().toLowerCase().endsWith("data.xml")) {
          isFdxExport = true;
          break;
        }
      }
    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      if (zis1 != null) {
        try {
          zis1.close();
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    // A read failure returns false, so an unreadable archive is not treated as FDX.
    return isFdxExport;
  }  

  /**
	 * @param pFileName
	 * @return True if the file name has a valid import file extension (e.g., .fdx, .mx2)
	 */
	private static boolean isImportableName(String pFileName) {
		// This list has to agree with the extension branches in ImportFileRunnable; a name
		// accepted here but not handled there is only moved to the archive.
		if (pFileName.endsWith(".fdx") || pFileName.endsWith(".fdxz")
        || pFileName.endsWith(".epub") || pFileName.endsWith(".txt")
        || pFileName.endsWith(".mxp") || pFileName.endsWith(".mx2")
        || pFileName.endsWith(".dvo") || pFileName.endsWith(".jpg")
        || pFileName.endsWith(".jpeg") || pFileName.endsWith(".bmp")
        || pFileName.endsWith(".gif") || pFileName.endsWith(".png")
        || pFileName.endsWith(".tiff")) {
			return true;
		}
		else {
			return false;
		}
	}

}
