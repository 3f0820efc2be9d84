package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.ui.importer.CookbookXmlImporter;

/**
 * Runnable convert operation class that converts a Living Cookbook file
 * to the DVO XML format.
 */
class LivingCookbookConvertOperation extends AbstractProgressTask {
  /**
   * Path to file handling.
   */
  private final String path;
  
  /**.
   * 
   * @param filePath - the file to convert.
   */
  LivingCookbookConvertOperation(final String filePath) {
    this.path = filePath;
  }

  /**
   * {@inheritDoc}
   */
  public void run(final IProgressMonitor progressMonitor) {
    // The monitor and task name are set before convert, because the importer reports progress
    // through this task.
    this.monitor = progressMonitor;
    this.taskName = "Coverting to DVO Format...";

    try {
      final CookbookXmlImporter importer = new CookbookXmlImporter();
      // Always writes livingcookbook.xml in the workspace folder, the file
      // LivingCookbookImportOperation later reads, so any previous output is replaced.
      importer.writeXml(this.path, 
          FileLocations.WORKSPACE_FOLDER_PATH + "livingcookbook.xml", this);
    } catch (ParserConfigurationException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (TransformerException ex) {
      ex.printStackTrace();
    }
  }

}
