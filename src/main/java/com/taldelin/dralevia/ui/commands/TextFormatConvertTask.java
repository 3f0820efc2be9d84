/*
 * Converts the text recipe file at inputPath into XML at text.xml in the workspace folder with
 * TextRecipeWriter, passing itself as the progress listener. TextImportTask later reads that file.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.importer.TextRecipeWriter;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * creates a runnable with progress
 * 
 */
class TextFormatConvertTask extends AbstractProgressTask {
	private final String inputPath;	
	
	TextFormatConvertTask(final String input) {
		this.inputPath = input;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		// The monitor must be stored before writeXml, because the inherited listener methods
		// ignore calls while it is null, and taskName is the label setTotalCount passes to
		// beginTask.
		this.monitor = monitor;
		this.taskName = "Coverting to DVO Format...";
		try {
			TextRecipeWriter writer = new TextRecipeWriter();
			writer.writeXml(inputPath, FileLocations.WORKSPACE_FOLDER_PATH + "text.xml", this);
		} catch (ParserConfigurationException e) {
			// Failures are rethrown unchecked, so the caller can tell that text.xml was not produced.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
		
	}

}
