/*
 * Handles the export-to-PDF command by only showing an information dialog with the PDF export
 * title and message and no icon; nothing is exported.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class ExportPDFFileHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {

		// show the pdf export message
		Dialogs.getInstance().showInfo( 
				AppMessages.getMessage("export.to.pdf.title"), 
				AppMessages.getMessage("export.to.pdf.msg"), 
				null );

		return null;
	}


}
