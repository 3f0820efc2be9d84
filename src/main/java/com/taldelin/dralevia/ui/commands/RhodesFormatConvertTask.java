package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.importer.CsvCookbookWriter;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * creates a runnable with progress
 * 
 */
class RhodesFormatConvertTask extends AbstractProgressTask {
	private final String inputPath;	
	
	/**
	 * The input path is kept as given and read only when run is called.
	 */
	RhodesFormatConvertTask(final String input) {
		this.inputPath = input;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		this.monitor = monitor;
		// Must be set before the writer reports a total count, since setTotalCount starts the task
		// under this name.
		this.taskName = "Coverting to DVO Format...";
		try {
			CsvCookbookWriter csvWriter = new CsvCookbookWriter();
			// The output name must match the file RhodesImportTask reads, or the import step finds
			// nothing.
			csvWriter.writeXml(inputPath, FileLocations.WORKSPACE_FOLDER_PATH + "rhodes.xml", this);
		} catch (ParserConfigurationException e) {
			// Each failure is rethrown, so the task does not end normally when no rhodes.xml may
			// have been written.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
		
	}
}
