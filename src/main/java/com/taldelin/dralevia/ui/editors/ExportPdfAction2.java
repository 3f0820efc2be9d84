package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.action.Action;

/**
 * The export to PDF action of the RecipeEditor, which shows a message to the
 * user.
 */
class ExportPdfAction2 extends Action {

	/**
	 * The editor reference is stored but not used in run.
	 */
	ExportPdfAction2(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	@Override
	public void run() {
		// Only shows an information message; nothing is exported.
		NotificationService.getInstance().showInfo(
				AppMessages.getMessage("export.to.pdf.title"), AppMessages
						.getMessage("export.to.pdf.msg"), null);
	}

}
