/*
 * Imports cookbooks into the database from the XML file that KindleConvertOperation writes in the
 * workspace. run stores the monitor, reads the cookbook list with CookBookImporter, which is given
 * this object as its callback, and passes the list to importData. A DocumentException is printed
 * and nothing is imported. isCancelled reads the stored monitor.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;

import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.ui.importer.CookBookImporter;
import com.taldelin.dralevia.ui.importer3.BaseImporter;

/**
 * Imports the converted Kindle XML into the database.
 */
class KindleImportOperation extends BaseImporter {
  /**
   * {@inheritDoc}
   */
  @Override
  public void run(final IProgressMonitor progressMonitor) {
    // Must be set before reading starts, since isCancelled reads this monitor.
    this.progressMonitor = progressMonitor;
    this.taskName = "Importing to database...";

    final CookBookImporter importer = new CookBookImporter(this);
    try {
      final List cookbooks = importer.readCookBooksFromXml(
          FileLocations.WORKSPACE_FOLDER_PATH + "kindle.xml");
      importer.importData(cookbooks, null, true);
    } catch (DocumentException ex) {
      // On a parse failure run still returns normally.
      ex.printStackTrace();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isCancelled() {
    return this.progressMonitor.isCanceled();
  }
}
