package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.jface.action.Action;

/** An action for PDF export; it only shows an information message. */
class ExportPdfAction extends Action {
		
	/** a reference to the parent editor */
	private ChapterEditor editor;
	
	/** default constructor */
	ExportPdfAction(ChapterEditor editor) {
		super();
		this.editor = editor;
	}

	/** shows the PDF export message */
	public void run() {
		NotificationService.getInstance().showInfo(
				AppMessages.getMessage("export.to.pdf.title"),
				AppMessages.getMessage("export.to.pdf.msg"),
				null);
	}
}
