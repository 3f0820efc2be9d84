/*
 * Turns each SQL script in the list into a .dvo cookbook archive and imports it. For each path it
 * appends export commands to the script and runs the script with HSQLDB's SqlTool against a file
 * database in a Download subfolder named after the script. It then zips the exported DSV files
 * into a .dvo there, copies that into the workspace under a timestamp name, deletes the temporary
 * files and imports the copy on the display thread. Scripts are handled one after another in list
 * order.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;

class SqlImportRunnable implements IRunnableWithProgress {
  SqlFileScanTask owner;
  private final List files;
  private final Display display;

  SqlImportRunnable(SqlFileScanTask owner, List files, Display display) {
    this.owner = owner;
    this.files = files;
    this.display = display;
  }

  public void run(IProgressMonitor monitor) {
    monitor.beginTask("Import Data", 3);

    for (Iterator i = files.iterator(); i.hasNext();) {
      String fullFileName = (String) i.next();

      // The base name drops the folder and the last extension: a path ending in 42.sql gives 42,
      // which names the database folder and the zip below.
      String fileName = fullFileName.substring(fullFileName.lastIndexOf(File.separator)+1,
          fullFileName.lastIndexOf("."));

      // Append export command to SQL file.
      FileOutputStream fos = null;

      // Because the commands are appended, SqlTool runs the script's own statements first and the
      // export commands last.
      try {
        AppFileUtils.readFileBytes(new File(fullFileName));

        // Open the SQL script for appending.
        fos = new FileOutputStream(fullFileName, true);

        // Add export commands to SQL script and write to output stream.
        fos.write(DsvImportFiles.buildExportScript(fileName).getBytes());
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
      finally {
        if (fos != null) {
          try {
            // Close stream when done writing.
            fos.close();
          }
          catch (IOException ex) {
            ex.printStackTrace();
          }
        }
      }

      monitor.worked(1);

      try {
        // The database URL uses shutdown=true so HSQLDB closes the database when the script's
        // connection ends, before its folder is removed below.
        SqlTool.objectMain(new String[] {
                "--inlineRc",
          new StringBuilder("URL=jdbc:hsqldb:file:").
              append(FileLocations.DOWNLOAD_FOLDER_PATH).
              append(fileName).
              append("/data/dvodb").
              append(";shutdown=true").toString()
              + ",USER=sa"
              + ",password="
              // This is the SQL script name
              , fullFileName
          });
      }
      catch (SqlToolException ex) {
        ex.printStackTrace();
        // A failed script skips zipping and import for this file, and its script stays in the
        // archive folder.
        continue;
      }

      monitor.worked(2);

      try {
        // The zip is written inside the database folder, so it must be copied out before that
        // folder is deleted recursively.
        String zipFileName = FileLocations.DOWNLOAD_FOLDER_PATH + fileName +
            "/" + fileName + ".dvo";

        ZipOutputStream zipOStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));

        // This local list shadows the field; the outer loop already holds its own iterator over
        // the field.
        List files = new ArrayList();

        files.add(DsvImportFiles.cookBookDescPath);
        files.add(DsvImportFiles.cookBookPath);
        files.add(DsvImportFiles.chapterPath);
        files.add(DsvImportFiles.recipeDescPath);
        files.add(DsvImportFiles.recipePath);
        files.add(DsvImportFiles.ingredientPath);
        files.add(DsvImportFiles.unitPath);
        files.add(DsvImportFiles.foodPath);
        files.add(DsvImportFiles.foodBrandPath);
        files.add(DsvImportFiles.brandPath);
        files.add(DsvImportFiles.nutrientPath);
        files.add(DsvImportFiles.foodGroupPath);
        files.add(DsvImportFiles.unitEquivalentPath);
        files.add(DsvImportFiles.mediaUsagePath);
        files.add(DsvImportFiles.mediaPath);
        files.add(DsvImportFiles.themesPath);
        files.add(DsvImportFiles.themesFilesPath);

        zipOStream = SqlFileScanTask.addFilesToZip(zipOStream, files, monitor);

        zipOStream.flush();

        //	close output stream
        zipOStream.close();

        String archiveFile = System.currentTimeMillis() + ".dvo";

        String importFile = FileLocations.WORKSPACE_FOLDER_PATH + archiveFile;

        AppFileUtils.copyFile(zipFileName, importFile);

        // Delete original copy of .dvo file from Download Folder.
        File delFile = new File(zipFileName);
        delFile.delete();

        // Delete DVO database folder.
        File dataFolder = new File(FileLocations.DOWNLOAD_FOLDER_PATH + fileName);
        AppFileUtils.deleteRecursively(dataFolder);

        // Delete original SQL file.
        File sqlFile = new File(fullFileName);
        sqlFile.delete();
        
        // The import runs on the display thread while this forked thread waits, so the next script
        // starts only after it ends.
        display.syncExec(new ArchiveImportRunnable(this,
            importFile, archiveFile));
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

}
