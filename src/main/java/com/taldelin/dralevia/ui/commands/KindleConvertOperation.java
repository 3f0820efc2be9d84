/*
 * Converts the files in a fixed folder under the workspace into an XML file in the same workspace,
 * which KindleImportOperation later reads. run stores the monitor and task name, then calls
 * EpubImporter.writeXml with this object as its progress callback. Parser, I/O and transform
 * exceptions are printed, and run still returns normally.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.ui.importer.EpubImporter;

/**
 * Runnable operation to handle the importing of kindle formatted cook books
 * files.
 */
class KindleConvertOperation extends AbstractProgressTask {

  /**
   * {@inheritDoc}
   */
  public void run(final IProgressMonitor progressMonitor) {
    // Set before writeXml runs, since the importer reports progress through this object.
    this.monitor = progressMonitor;
    this.taskName = "Coverting to DVO Format...";
    
    final EpubImporter importer = new EpubImporter();
    try {
      // Both the input folder and the output file are fixed paths under the workspace; no path is
      // passed in.
      importer.writeXml(FileLocations.WORKSPACE_FOLDER_PATH + "kindle", 
          FileLocations.WORKSPACE_FOLDER_PATH + "kindle.xml", this);
    } catch (ParserConfigurationException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (TransformerException ex) {
      ex.printStackTrace();
    }
  }
}
