package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.ui.importer.HtmlFolderImporter;

/**
 * Runnable class that performs the task of converting a BigOven file
 * to the DVO XML format.
 */
class BigOvenConvertOperation extends AbstractProgressTask {
  /**
   * Path to the file request to convert.
   */
  private final String path;
  
  /**.
   * 
   * @param filePath - file request to convert.
   */
  BigOvenConvertOperation(final String filePath) {
    this.path = filePath;
  }
  
  /**
   * {@inheritDoc}
   */
  public void run(final IProgressMonitor progressMonitor) throws InvocationTargetException {
    // The monitor and task name must be set before convert, because the importer reports progress
    // through this task.
    this.monitor = progressMonitor;
    this.taskName = "Coverting to DVO Format...";
    
    try {
      final HtmlFolderImporter importer = new HtmlFolderImporter();
      // Output always goes to bigoven.xml in the workspace folder, which BigOvenImportOperation
      // later reads, so any earlier conversion is overwritten.
      importer.writeXml(this.path, 
          FileLocations.WORKSPACE_FOLDER_PATH + "bigoven.xml", this);
    } catch (ParserConfigurationException ex) {
      ex.printStackTrace();
      throw new InvocationTargetException(ex);
    } catch (IOException ex) {
      ex.printStackTrace();
      throw new InvocationTargetException(ex);
    } catch (TransformerException ex) {
      ex.printStackTrace();
      throw new InvocationTargetException(ex);
    }
  }

}
