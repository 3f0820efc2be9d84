package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.commands.ImportKindleFileHandler;
import com.taldelin.dralevia.ui.commands.ImportLivingCookBookRecipeHandler;
import com.taldelin.dralevia.ui.commands.ImportMasterCookFileHandler;
import com.taldelin.dralevia.ui.commands.ImportTextFileHandler;
import com.taldelin.dralevia.ui.commands.ScannedRecipeHandler;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs on the UI thread through syncExec and handles one file per call, using the owner task's
 * counters and flags.
 */
class ImportFileRunnable implements Runnable {
  private DownloadFolderTask owner;

  private final File file;

  ImportFileRunnable(DownloadFolderTask owner, File pFile) {
    this.owner = owner;
    this.file = pFile;
  }

  @Override
  public void run() {
    // Ask user if they want to import new files if this is
    // first file in list.
    if (this.owner.processedCount == 0 && !DownloadFolderTask.suppressPrompt) {
      int result = Dialogs.getInstance()
          .showMessageBox(
              AppMessages.getMessage("new.files.title") //$NON-NLS-1$
              ,
              AppMessages.getMessage("new.files.msg", //$NON-NLS-1$
                  FileLocations.RECIPE_ARCHIVE_FOLDER_PATH),
              SWT.OK | SWT.CANCEL);
      if (result != SWT.OK) {
        // User declined; skip importing this and the remaining files.
        this.owner.cancelled = true;
      }
    }

    // Determine whether the Show Results window should be displayed after
    // import.  Return
    // false when processing the first n-1 files in the folder.
    boolean showResults = false;

    // The results window is shown only for the last file in the list, so a batch shows it once.
    if (this.owner.processedCount == this.owner.fileCount - 1 && !DownloadFolderTask.suppressPrompt) {
      showResults = true;
    }
    
    // Reset suppressPrompt for the next file.
    DownloadFolderTask.suppressPrompt = false;

    if (!this.owner.cancelled) {
      // Only the .dvo importer reports a result; for other types lastImportOk keeps the true value
      // set by the task.
      if (file.getName().toLowerCase().endsWith(".dvo")) {
        this.owner.lastImportOk = CookBookImporter.getInstance().importCookBook(
            this.owner.shell,
            file.getAbsolutePath(),
            showResults,
            true);
      } else {
        // Run import handlers
        String importName = file.getName().toLowerCase();

        Shell shell = this.owner.shell;

        String path = file.getAbsolutePath();

        if (importName.endsWith(".fdx") || importName.endsWith(".fdxz")) {
          ImportLivingCookBookRecipeHandler.importFile(shell, path);
        }
        // Check MasterCook and MasterCook+ extensions.
        else if (importName.endsWith(".mxp")
            || importName.endsWith(".mx2")) {
          ImportMasterCookFileHandler.importFile(shell, path);
        } else if (importName.endsWith(".epub")) {
          ImportKindleFileHandler.importFile(shell, path);
        } else if (importName.endsWith(".txt")) {
          ImportTextFileHandler.runImport(shell, path);
        }
        // If the file name ends with .jpg, .jpeg, .gif, .png, .bmp or
        // .tiff, then scan
        // the file.
        else if (importName.endsWith(".jpg")
            || importName.endsWith(".jpeg")
            || importName.endsWith(".bmp")
            || importName.endsWith(".gif")
            || importName.endsWith(".png")
            || importName.endsWith(".tiff")) {

          ScannedRecipeHandler.importScannedFile(path, shell, true, false);
        }
      }
    }

    // Move the file to the recipe archive folder.
    try {
      // The file is always moved to the archive, even when the import was cancelled or failed.
      AppFileUtils.moveFile(file.getAbsolutePath(),
          FileLocations.RECIPE_ARCHIVE_FOLDER_PATH + file.getName());
    } catch (IOException ex) {
      ex.printStackTrace();
    }

  }

}
