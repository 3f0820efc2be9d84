package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.ui.importer.MasterCookTextImporter;
import com.taldelin.dralevia.ui.importer.RecipeXmlImporter;

/**
 * Runnable class that performs the task of converting the master cook files, 
 * .mxp or .mx2, to the DVO XML format.
 */
class MasterCookConvertOperation extends AbstractProgressTask {
  /**
   * Path to the file request to convert.
   */
  private final String path;
  
  /**.
   * 
   * @param filePath - the file request to convert.
   */
  MasterCookConvertOperation(final String filePath) {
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
      // The extension is matched case-insensitively; ".mxp" goes to the text importer and ".mx2"
      // to the XML importer.
      if (this.path.toLowerCase().endsWith(".mxp")) {
        final MasterCookTextImporter importer = 
                new MasterCookTextImporter();
        importer.writeXml(this.path, 
            FileLocations.WORKSPACE_FOLDER_PATH + "mastercook.xml", this);
      } else if (this.path.toLowerCase().endsWith(".mx2")) {
        final RecipeXmlImporter importer = new RecipeXmlImporter();
        importer.writeXml(this.path, 
            FileLocations.WORKSPACE_FOLDER_PATH + "mastercook.xml", this);
      }
    } catch (ParserConfigurationException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (TransformerException ex) {
      ex.printStackTrace();
    }
  }

}
