package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.RecipeExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Worker class to handle exporting items to the provided text file.
 */
class TextFileExportOperation implements IRunnableWithProgress {

  /**
   * Path to save the file to.
   */
  private final String path;
  
  /**
   * Items to save.
   */
  private final List items;
    
  /**.
   * 
   * @param filePath file saving the exported items to.
   * @param list items to export.
   */
  TextFileExportOperation(final String filePath, final List list) {
    this.path = filePath;
    this.items = list;
  }
    
  /**
   * {@inheritDoc}
   */
  public void run(final IProgressMonitor monitor) {
    // Any IOException is logged and the success notification below is not shown.
    try {
      final File file = new File(this.path);
      final FileOutputStream fileStream = new FileOutputStream(file);
      // get the text to save
      final RecipeExporter exporter = new RecipeExporter();
      final String recipesText = 
            exporter.exportRecipesAsText(items, monitor);
        
      final PrintStream out = new PrintStream(fileStream);
      // getBytes uses the platform default charset, so non-ASCII text is encoded in whatever that
      // charset is.
      final byte[] charString = recipesText.getBytes();
      // write line feeds as platform line separators
      for (final Byte character : charString) {
        // Each '\n' becomes println, which writes the platform line separator; on Windows "a\nb"
        // becomes "a\r\nb".
        if (character == '\n') {
          out.println();
        } else {
          out.write(character);
        }
      }
      if (out.checkError()) {
        throw new IOException("Failed to write " + this.path);
      }
      // The file stream is closed before the PrintStream, and neither is closed if an exception is
      // thrown first.
      fileStream.close();
      out.close();
    } catch (IOException ex) {
      final IStatus stat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", 
          ex.getMessage(), ex);
      ExportTextFileHandler.log.log(stat);
      return;
    }
    
    // Report success to user.
    final Display defaultDisp = Display.getDefault();
    // syncExec runs the notification on the UI thread and blocks this worker until it finishes.
    defaultDisp.syncExec(new ExportSuccessRunnable(this));
  }
}
