/*
 * Imports recipes from text.xml in the workspace folder, the file TextFormatConvertTask writes, so
 * that conversion must run first. A DocumentException is printed and run returns normally.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.importer.CookBookImporter;
import com.taldelin.dralevia.ui.importer3.BaseImporter;

import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IProgressMonitor;

class TextImportTask extends BaseImporter {

	@Override
	public void run(IProgressMonitor monitor) {
		this.progressMonitor = monitor;
		taskName = "Importing to database...";
		
		CookBookImporter importer = new CookBookImporter(this);
		
		List<CookBook> dvoXmlDoc;
		try {
			dvoXmlDoc = importer.readCookBooksFromXml(FileLocations.WORKSPACE_FOLDER_PATH + "text.xml");

			importer.importData(dvoXmlDoc, null, true);

		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Reads progressMonitor, so run must have stored the monitor before anything asks whether the
	 * task is cancelled.
	 */
	@Override
	public final boolean isCancelled() {
		return progressMonitor.isCanceled();
	}

}
