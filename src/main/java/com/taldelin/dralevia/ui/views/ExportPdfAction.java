/*
 * Shows an informational notification whose title and text come from the export.to.pdf message
 * keys. This action does no export work itself.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.jface.action.Action;

class ExportPdfAction extends Action {
	
	private RecipeView recipeView;

	ExportPdfAction(RecipeView recipeView) {
		super();
		this.recipeView = recipeView;
	}
	
	public void run() {
		NotificationService.getInstance().showInfo(AppMessages.getMessage("export.to.pdf.title"), AppMessages.getMessage("export.to.pdf.msg"), null);
	}

}
